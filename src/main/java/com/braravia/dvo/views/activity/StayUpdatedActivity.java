/*
 * Collects an email address and first and last names, checks them locally, and subscribes the
 * person to a mailing list through an asynchronous spice request. A button tap or the keyboard's
 * done or enter action on the email field starts validation. Only an empty error string lets the
 * request go out; otherwise every accumulated message is shown together in one alert. A progress
 * dialog covers the request, and the listener dismisses it before reporting success with a toast
 * or failure with an alert, tracking an analytics event in each case.
 */
package com.braravia.dvo.views.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.MailChimpEmail;
import com.braravia.dvo.viewmodels.model.MailChimpMergeVars;
import com.braravia.dvo.viewmodels.model.MailChimpSubscriber;
import com.braravia.dvo.viewmodels.model.MailChimpSubscriptionResponse;
import com.braravia.dvo.viewmodels.request.SubscribeMailChimpListRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpServerErrorException;

public class StayUpdatedActivity extends BaseActivity {

    private static final String TAG = "StayUpdatedActivity";
    private static final String EMAIL_TYPE_HTML = "html";
    private static final String EMAIL_TYPE_TEXT = "test";
    /**
     * Each validation message ends with this, so several failures stack one per line in a single
     * alert.
     */
    private static final String LINE_BREAK = "\n";

    private EditText emailEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stay_updated_activity);
        setupToolbar(getString(R.string.title_stay_updated), false);
        setupBackMenu();
        initializeComponents();
    }

    private void initializeComponents() {
        emailEditText = findViewById(R.id.edit_txt_email);
        firstNameEditText = findViewById(R.id.edit_txt_first_name);
        lastNameEditText = findViewById(R.id.edit_txt_last_name);
        Button subscribeBtn = findViewById(R.id.btn_subscribe_mailing_list_success);

        subscribeBtn.setOnClickListener(v -> validateFieldAndSubscribeMailinglist());

        // IME actions usually arrive with a null event, hence the null check before reading the
        // key code. Returning false leaves the action unconsumed, so the default editor handling
        // still runs after the submit.
        emailEditText.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                validateFieldAndSubscribeMailinglist();
            }
            return false;
        });
    }

    private void validateFieldAndSubscribeMailinglist() {
        // Trimming makes whitespace-only entries count as empty during validation and keeps
        // surrounding spaces out of the request.
        final String email = emailEditText.getText().toString().trim();
        final String firstName = firstNameEditText.getText().toString().trim();
        final String lastName = lastNameEditText.getText().toString().trim();

        String errorMessage = validateInput(email, firstName, lastName);

        // An empty string from validateInput means every check passed.
        if (StringUtil.isNullOrEmpty(errorMessage)) {
            subscribeMailingListRequest(email, firstName, lastName);
        } else {
            createAlertDialog(errorMessage, null);
        }
    }

    /**
     * Builds the error text by appending one message per failed check, so an empty result means
     * valid input. The email contributes at most one message: missing, or badly formatted when
     * present. For example, a malformed email plus an empty last name give two lines, the format
     * message followed by the last-name message.
     */
    private String validateInput(String email, String firstName, String lastName) {
        String errorMessage = "";
        if (StringUtil.isNullOrEmpty(email)) {
            errorMessage = getString(R.string.msg_email_mandatory) + LINE_BREAK;
        } else {
            if (!AppUtil.isValidEmail(email)) {
                errorMessage = getString(R.string.msg_email_format_wrong) + LINE_BREAK;
            }
        }
        if (StringUtil.isNullOrEmpty(firstName)) {
            errorMessage = errorMessage + getString(R.string.msg_first_name_mandatory) + LINE_BREAK;
        }
        if (StringUtil.isNullOrEmpty(lastName)) {
            errorMessage = errorMessage + getString(R.string.msg_last_name_mandatory) + LINE_BREAK;
        }
        return errorMessage;
    }

    /**
     * Fills the subscriber payload with the list id and key from string resources, HTML email
     * type, the names as merge values and the address. It also sets the flags for not updating an
     * existing member, replacing interests and sending a welcome mail. The request runs on this
     * activity's spice manager with a null cache key, and the outcome arrives in the listener
     * below, which must dismiss the progress dialog shown here.
     */
    public void subscribeMailingListRequest(String email, String firstName, String lastName) {
        showProgressDialog();

        MailChimpSubscriber mailChimpSubscriber = new MailChimpSubscriber();
        mailChimpSubscriber.setApiKey(getString(R.string.mail_chimp_api_key));
        mailChimpSubscriber.setMailingListId(getString(R.string.dvo_android_mailing_list_id));
        mailChimpSubscriber.setEmailType(EMAIL_TYPE_HTML);
        mailChimpSubscriber.setMailChimpVars(new MailChimpMergeVars(firstName, lastName));
        mailChimpSubscriber.setMailChimpEmail(new MailChimpEmail(email));
        mailChimpSubscriber.setUpdatingExisting(false);
        mailChimpSubscriber.setReplaceInterest(true);
        mailChimpSubscriber.setSendWelcome(true);

        SubscribeMailChimpListRequest request = new SubscribeMailChimpListRequest(this, mailChimpSubscriber);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager(this).execute(request, null, -1L, new subscribeMailingListRequestListener());
    }

    /**
     * Runs on the activity's behalf, so it reaches the activity's dialogs and context through
     * StayUpdatedActivity.this.
     */
    private class subscribeMailingListRequestListener implements RequestListener<MailChimpSubscriptionResponse> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            StayUpdatedActivity.this.dismissProgressDialog();
            String errorMessage;
            try {
                // A server error body must be JSON holding status, code, name and error, with a
                // numeric code. Any missing key throws JSONException and falls through to the
                // generic message in the catch. For example, status "error" and error "Invalid
                // email" give "ERROR: Invalid email".
                if (spiceException.getCause() instanceof HttpServerErrorException) {
                    HttpServerErrorException ex = (HttpServerErrorException) spiceException.getCause();
                    JSONObject json = new JSONObject(ex.getResponseBodyAsString());
                    String status = json.getString("status");
                    String code = String.valueOf(json.getInt("code"));
                    String errorName = json.getString("name");
                    String error = json.getString("error");

                    errorMessage = String.format("%1$s: %2$s",
                            status.toUpperCase(),
                            error
                    );
                } else {
                    errorMessage = AppUtil.getSpiceRequestExceptionMsg(StayUpdatedActivity.this, spiceException);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse MailChimp error response", e);
                errorMessage = AppUtil.getSpiceRequestExceptionMsg(StayUpdatedActivity.this, spiceException);
            }

            // The alert is shown before tracking, so the user sees the failure even if tracking
            // misbehaves.
            StayUpdatedActivity.this.createAlertDialog(errorMessage, null);
            ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT, Constant.ABOUT_SIGN_UP_NEWSLETTER_FAILURE, null);
        }

        @Override
        public void onRequestSuccess(MailChimpSubscriptionResponse mailChimpSubscriptionResponse) {
            // The form fields stay filled and the screen stays open after success; only a short
            // toast confirms it.
            StayUpdatedActivity.this.dismissProgressDialog();
            Toast.makeText(StayUpdatedActivity.this, getString(R.string.msg_mailing_list_successfully_subscribed), Toast.LENGTH_SHORT).show();
            ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT, Constant.ABOUT_SIGN_UP_NEWSLETTER_SUCCESS, null);

        }
    }
}
