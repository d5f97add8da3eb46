/*
 * Lets the user change their password. Three text fields are checked by validateInput, and the
 * submit button is shown only while they pass. The check reruns on each layout pass in which the
 * soft keyboard is judged closed, so the button slides into view once editing stops. Tapping it
 * validates again and sends a change password request. The request's listener reports success,
 * logs the user out on an unauthorized reply, or shows the error text. initializeComponents must
 * run before the layout listener is installed, because that listener reads the fields and the
 * button.
 */
package com.braravia.dvo.views.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.request.ChangePasswordRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ChangePasswordActivity extends BaseActivity {
    /**
     * Ends each validation message, so several missing fields show on separate lines in one
     * dialog.
     */
    private final static String LINE_BREAK = "\n";
    private EditText oldPasswordEditText, newPasswordEditText, confirmNewPasswordEditText;
    private Button readyToSubmitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        setupToolbar(getString(R.string.title_change_password).toUpperCase(), false);

        // The back arrow goes through the back dispatcher, so registered back callbacks run just
        // as for the system back.
        toolbar.setNavigationIcon(R.drawable.img_icon_back);
        toolbar.setNavigationOnClickListener(v -> {
            getOnBackPressedDispatcher().onBackPressed();
        });

        // Must come before configureKeyboardShowHideEvent, whose listener uses these view fields.
        initializeComponents();

        // Asks for onCreateOptionsMenu to run again; here it only defers to the base class.
        invalidateOptionsMenu();

        configureKeyboardShowHideEvent();
    }

    /**
     * To On keyboard showing event while text editing and hide in case when text editing is not done
     */
    private void configureKeyboardShowHideEvent(){
        LinearLayout mainMiddleContainer = findViewById(R.id.main_view);

        // Fires on every layout change of the view tree, not only keyboard changes, and stays
        // registered for the life of the activity.
        mainMiddleContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            mainMiddleContainer.getWindowVisibleDisplayFrame(r);
            int screenHeight = mainMiddleContainer.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            // While the keyboard is open the button is left as it is, so its visibility changes
            // only after editing stops.
            if (keypadHeight > screenHeight * 0.15) {
                // keyboard is opened

            }else {
                // keyboard is closed

                showReadyToSubmitButton(validateReadyForSubmission());
            }
        });
    }

    /**
     * To validate input fields to check data is according to validations
     * @return
     */
    private boolean validateReadyForSubmission(){
        String validationMsg = validateInput(oldPasswordEditText.getText().toString(),
                newPasswordEditText.getText().toString(), confirmNewPasswordEditText.getText().toString());

        // An empty message means every check passed.
        return StringUtil.isNullOrEmpty(validationMsg);
    }

    private void showReadyToSubmitButton(boolean isReady){
        // Read before the visibility change, so the slide animation plays only when a hidden
        // button becomes shown.
        boolean wasShown = readyToSubmitBtn.getVisibility() == View.VISIBLE;
        readyToSubmitBtn.setVisibility(isReady ? View.VISIBLE : View.GONE);
        // Only showing a hidden button animates. Hiding it is immediate.
        if(isReady && !wasShown){
            //to animate button with sliding up
            Animation bottomUp = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_up);
            readyToSubmitBtn.startAnimation(bottomUp);
        }
    }

    /**
     * To initialize view references and the submit button listener
     */
    private void initializeComponents() {
        readyToSubmitBtn = (Button) findViewById(R.id.btn_done);
        oldPasswordEditText = (EditText) findViewById(R.id.edit_txt_current_password);
        newPasswordEditText = (EditText) findViewById(R.id.edit_txt_new_password);
        confirmNewPasswordEditText = (EditText) findViewById(R.id.edit_txt_confirm_new_password);

        // A tap validates again in changePassword instead of relying on the button being visible.
        readyToSubmitBtn.setOnClickListener(v-> changePassword());
    }

    /**
     * Validate input fields before hitting new password update request to server
     * @return
     */
    private String validateInput(String oldPassword, String newPassword, String confirmNewPassword) {
        // Messages build up. For example, empty old and confirm fields give two lines, each ended
        // by a line break.
        String validationMsg = "";

        if (StringUtil.isNullOrEmpty(oldPassword)) {
            // Assigns rather than appends because this is the first possible message.
            validationMsg = getString(R.string.msg_old_password_mandatory) + LINE_BREAK;
        }

        if (StringUtil.isNullOrEmpty(newPassword)) {
            validationMsg = validationMsg + getString(R.string.msg_new_password_mandatory) + LINE_BREAK;
        }

        if (StringUtil.isNullOrEmpty(confirmNewPassword)) {
            validationMsg = validationMsg + getString(R.string.msg_new_password_confirmation_mandatory) + LINE_BREAK;
        }

        // The match check runs only when all three fields are filled.
        if(StringUtil.isNullOrEmpty(validationMsg)) {
            // Exact, case-sensitive comparison of the new password with its confirmation.
            if (!newPassword.equals(confirmNewPassword)) {
                return validationMsg + getString(R.string.msg_old_new_password_not_same);
            }
        }

        // Returns an empty string, never null, when the input is valid.
        return validationMsg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validate input and perform password update process
     */
    private void changePassword(){
        String oldPassword = oldPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String validationMsg = validateInput(oldPassword, newPassword, confirmNewPasswordEditText.getText().toString());
        // Only the old and new values are sent; the confirmation serves just the match check.
        if(StringUtil.isNullOrEmpty(validationMsg)){
            changePasswordRequest(oldPassword, newPassword);
        }else{
            // Shows all the collected messages in one dialog and sends nothing.
            createAlertDialog(validationMsg, null);
        }
    }

    /**
     * To perform password update request to server
     * @param oldPassword
     * @param newPassword
     */
    public void changePasswordRequest(String oldPassword, String newPassword) {
        // Shown here and closed in both listener callbacks.
        showProgressDialog();

        ChangePasswordRequest request = new ChangePasswordRequest(this, oldPassword, newPassword);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // Runs with no cache key; ChangePasswordRequestListener closes the progress dialog on both
        // success and failure.
        getSpiceManager(ChangePasswordActivity.this).execute(request, null, -1L, new ChangePasswordRequestListener());
    }

    /**
     * Parse password update response listener
     */
    private class ChangePasswordRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errMessage = AppUtil.getSpiceRequestExceptionMsg(ChangePasswordActivity.this, spiceException);
           // The extracted message is upper-cased and compared with the unauthorized status
           // string. A match ends the session instead of showing a dialog.
           if(errMessage.toUpperCase().equals(getString(R.string.status_unauthorized))){
                sessionExpiredLogoutUser();
            }else {
                createAlertDialog(errMessage, null);
            }
        }

        @Override
        public void onRequestSuccess(String resultObj) {
            // The string result is not read; any successful reply shows the success message.
            dismissProgressDialog();

            //show message
            createAlertDialog(getString(R.string.msg_password_change_success), null);
        }
    }
}
