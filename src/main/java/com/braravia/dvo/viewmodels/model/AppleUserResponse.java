package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of the Apple user status and registration calls: whether the Apple account is
 * registered, and the user it signs in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppleUserResponse {
    @JsonProperty("registered")
    private boolean isRegistered;
    @JsonProperty("user")
    private User user;

    public boolean isRegistered() {
        return isRegistered;
    }

    public User getUser() {
        return user;
    }
}
