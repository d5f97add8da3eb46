/*
 * Lets a newly registering user enter a referrer code before the account is created. The user data
 * arrives as JSON in the "user_info" extra and is parsed with Gson. Submitting copies the trimmed
 * code into that user and sends the sign-up request. On success this screen closes and sign-in
 * opens; on failure the mapped error is shown in a dialog.
 */
package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.widget.DrawableClickListener;
import com.braravia.dvo.helpers.widget.RobotoEditTextView;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.SignUpRequest;
import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ReferrerCodeActivity extends BaseActivity {

    private RobotoEditTextView referrerCodeEditText;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.referral_code_activity);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("user_info")) {
            String userItem = getIntent().getExtras().getString("user_info");
            // Parsed once here; the submit handler changes this same object, so the code entered
            // is what the sign-up request carries.
            user = new Gson().fromJson(userItem, User.class);
        }

        initializeComponents();
    }

    private void startReferrerInfoActivity(){
        Intent referrerInfoIntent = new Intent(this, ReferrerInfoActivity.class);
        startActivity(referrerInfoIntent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void initializeComponents(){
        // Without the user extra nothing is wired up, so the greeting, the info icon and the
        // submit button stay inert.
        if (user == null) return;

        TextView greetUserText = findViewById(R.id.txt_greet_user);
        greetUserText.setText(String.format(getString(R.string.msg_greet_user), user.getName()));

        TextView skipTextView = findViewById(R.id.txt_skip);
        skipTextView.setPaintFlags(skipTextView.getPaintFlags()   | Paint.UNDERLINE_TEXT_FLAG);

        referrerCodeEditText = findViewById(R.id.edit_txt_referrer_code);
        // Only a tap on the field's right-hand drawable opens the referrer info screen; the other
        // drawable positions are ignored.
        referrerCodeEditText.setDrawableClickListener(target -> {
            if (target == DrawableClickListener.DrawablePosition.RIGHT) {
                startReferrerInfoActivity();
            }
        });

        Button submitReferrerCodeBtn = findViewById(R.id.btn_submit_referrer_code);
        submitReferrerCodeBtn.setOnClickListener(v -> {
            // Trimming turns a blank field into an empty code, and nothing here stops that empty
            // code from being submitted.
            user.setRefererCode(referrerCodeEditText.getText().toString().trim());
            createNewAccount(user);
        });
    }

    public void createNewAccount(User user){
        showProgressDialog();
        SignUpRequest signUpRequest = new SignUpRequest(this, user);
        signUpRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager(this).execute(signUpRequest, null, -1L, new CreateNewAccountRequestListener());
    }

    private class CreateNewAccountRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();

            String errMsg = AppUtil.getSpiceRequestExceptionMsg(ReferrerCodeActivity.this, spiceException);
            createAlertDialog(errMsg, null);
        }

        @Override
        public void onRequestSuccess(String userObj) {
            dismissProgressDialog();

            // Finishing before starting sign-in takes this screen off the back stack, so pressing
            // back from sign-in does not return to code entry.
            finish();
            Intent signIn = new Intent(ReferrerCodeActivity.this, SignInActivity.class);
            startActivity(signIn);
        }
    }
}
