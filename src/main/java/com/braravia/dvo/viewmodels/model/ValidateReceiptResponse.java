/*
 * Holds a receipt-validation reply decoded by Jackson, with unknown keys skipped. All five values,
 * including the status flags and both dates, are kept as raw strings, so callers must parse or
 * compare them themselves.
 */
package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateReceiptResponse {
    /**
     * Read from the key response; the field name differs from the JSON key.
     */
    @JsonProperty("response")
    private String validateStatus;
    @JsonProperty("active_user")
    private String activeStatus;
    @JsonProperty("type_of_plan")
    private String planType;
    @JsonProperty("start_date")
    private String startDate;
    @JsonProperty("expire_date")
    private String expireDate;

    public String getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getValidateStatus() {
        return validateStatus;
    }

    public void setValidateStatus(String validateStatus) {
        this.validateStatus = validateStatus;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }
}
