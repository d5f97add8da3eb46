/*
 * Jackson-annotated payload for a Mailchimp list subscription. Each Java field is written under a
 * snake_case or short key (apikey, id, email, email_type, merge_vars and so on), and the email and
 * merge variables are nested objects with their own mapping. Unknown keys are ignored when
 * reading.
 */
package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MailChimpSubscriber {
    @JsonProperty("apikey")
    private String apiKey;
    /**
     * The JSON key is id, but it holds the mailing list's id, not an id of the subscriber.
     */
    @JsonProperty("id")
    private String mailingListId;
    @JsonProperty("email")
    private MailChimpEmail mailChimpEmail;
    @JsonProperty("email_type")
    private String emailType;
    @JsonProperty("merge_vars")
    private MailChimpMergeVars mailChimpVars;
    /**
     * These three boolean flags start as false, so they are sent as false unless a caller sets
     * them.
     */
    @JsonProperty("update_existing")
    private boolean updatingExisting;
    @JsonProperty("replace_interests")
    private boolean replaceInterest;
    @JsonProperty("send_welcome")
    private boolean sendWelcome;



    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getMailingListId() {
        return mailingListId;
    }

    public void setMailingListId(String mailingListId) {
        this.mailingListId = mailingListId;
    }

    public MailChimpEmail getMailChimpEmail() {
        return mailChimpEmail;
    }

    public void setMailChimpEmail(MailChimpEmail mailChimpEmail) {
        this.mailChimpEmail = mailChimpEmail;
    }

    public MailChimpMergeVars getMailChimpVars() {
        return mailChimpVars;
    }

    public void setMailChimpVars(MailChimpMergeVars mailChimpVars) {
        this.mailChimpVars = mailChimpVars;
    }

    public String getEmailType() {
        return emailType;
    }

    public void setEmailType(String emailType) {
        this.emailType = emailType;
    }

    public boolean isUpdatingExisting() {
        return updatingExisting;
    }

    public void setUpdatingExisting(boolean updatingExisting) {
        this.updatingExisting = updatingExisting;
    }

    public boolean isReplaceInterest() {
        return replaceInterest;
    }

    public void setReplaceInterest(boolean replaceInterest) {
        this.replaceInterest = replaceInterest;
    }

    public boolean isSendWelcome() {
        return sendWelcome;
    }

    public void setSendWelcome(boolean sendWelcome) {
        this.sendWelcome = sendWelcome;
    }
}
