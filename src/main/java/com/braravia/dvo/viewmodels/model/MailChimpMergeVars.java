package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The subscriber's names, written under the list's default merge tags FNAME and LNAME.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailChimpMergeVars {
    @JsonProperty("FNAME")
    private final String firstName;
    @JsonProperty("LNAME")
    private final String lastName;

    public MailChimpMergeVars(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
