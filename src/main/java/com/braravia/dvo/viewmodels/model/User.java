package com.braravia.dvo.viewmodels.model;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The signed-in account. The server fills the annotated properties; the Facebook profile values
 * are set by the app from the Graph response. The same bean is the login and edit-profile request
 * body, and Gson caches it whole. Subscription dates are Unix seconds as text, or "-" or empty
 * when there is none. The Context-taking methods are not bean getters, so neither parser sees
 * them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    @JsonProperty("id")
    private long id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("email")
    private String email;
    @JsonProperty("password")
    private String password;
    @JsonProperty("token")
    private String token;
    /**
     * "true" or "false" as text, as the receipt response sends it.
     */
    @JsonProperty("active_user")
    private String activeUser;
    @JsonProperty("expire_date")
    private String subscriptionExpirationDate;
    @JsonProperty("start_date")
    private String startDate;
    @JsonProperty("type_of_plan")
    private String planType;
    @JsonProperty("profile_photo_url")
    private String profilePhotoUrl;
    /**
     * Non-empty only for accounts signed in with Apple.
     */
    @JsonProperty("apple_sub_id")
    private String appleSubId;
    @JsonProperty("referer_code")
    private String refererCode;

    private String facebookToken;
    private String facebookProfileUrl;
    private String firstName;
    private String lastName;
    private String link;
    private String gender;
    private boolean isFacebookLoginType;
    private String validationError;

    public User() {

    }

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getActiveUser() {
        return activeUser;
    }

    public void setActiveUser(String activeUser) {
        this.activeUser = activeUser;
    }

    public String getSubscriptionExpirationDate() {
        return subscriptionExpirationDate;
    }

    public void setSubscriptionExpirationDate(String subscriptionExpirationDate) {
        this.subscriptionExpirationDate = subscriptionExpirationDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getAppleSubId() {
        return appleSubId;
    }

    public String getRefererCode() {
        return refererCode;
    }

    public void setRefererCode(String refererCode) {
        this.refererCode = refererCode;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public void setFacebookProfileUrl(String facebookProfileUrl) {
        this.facebookProfileUrl = facebookProfileUrl;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isFacebookLoginType() {
        return isFacebookLoginType;
    }

    public void setIsFacebookLoginType(boolean isFacebookLoginType) {
        this.isFacebookLoginType = isFacebookLoginType;
    }

    public String getValidationError() {
        return validationError;
    }

    public void setValidationError(String validationError) {
        this.validationError = validationError;
    }

    /**
     * Facebook accounts show their Facebook picture, others the uploaded photo.
     */
    public String getProfilePhotoUrl(Context context) {
        return isFacebookLoginType ? facebookProfileUrl : profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public String getSubscriptionType(Context context) {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    /**
     * For example "1 January 2026"; "" when there is no expiry date.
     */
    public String getSubsFormattedExpiryDate(Context context) {
        return StringUtil.isEmptyStateDate(subscriptionExpirationDate) ? "" : DateTimeHelper.getdMMMMyyyyDateDisplay(subscriptionExpirationDate);
    }

    public String getSubsFormattedPurchaseStartDate(Context context) {
        return StringUtil.isEmptyStateDate(startDate) ? "" : DateTimeHelper.getdMMMMyyyyDateDisplay(startDate);
    }

    /**
     * The plan and its expiry for the side menu, "" when there is no expiry date. With no plan
     * type the text starts with a space, which the callers strip.
     */
    public String getSubsDescriptiveFormattedExpiryDate(Context context) {
        String expiryDate = getSubsFormattedExpiryDate(context);
        if (StringUtil.isNullOrEmpty(expiryDate)) {
            return "";
        }
        return String.format(context.getString(R.string.user_subs_descriptive_expiry_date),
                StringUtil.capitalizeFirstLetter(getSubscriptionType(context)), expiryDate);
    }

    /**
     * The plan, purchase date and expiry date as analytics properties, "-" for a missing value.
     */
    public Map<String, String> getSubscriptionDetails(Context context) {
        Map<String, String> details = new HashMap<>();
        details.put("Subscription Type", StringUtil.showDashIfEmpty(getSubscriptionType(context)));
        details.put("Purchase Date", StringUtil.showDashIfEmpty(getSubsFormattedPurchaseStartDate(context)));
        details.put("Expiry Date", StringUtil.showDashIfEmpty(getSubsFormattedExpiryDate(context)));
        return details;
    }
}
