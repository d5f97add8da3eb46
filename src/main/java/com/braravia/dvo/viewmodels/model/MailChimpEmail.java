package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The subscriber's address, written as {"email": "..."} inside the subscribe request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailChimpEmail {
    @JsonProperty("email")
    private final String email;

    public MailChimpEmail(String email) {
        this.email = email;
    }
}
