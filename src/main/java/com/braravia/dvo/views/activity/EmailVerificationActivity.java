/*
 * Shows the cached logged-in user's email and a greeting with their name, and reports back to the
 * caller whether the address was confirmed. Confirming stores a confirmation flag through
 * CacheManager before finishing, while pressing back finishes without storing it. Both exits use
 * RESULT_OK, so the caller must read the boolean "isEmailConfirmed" extra to tell them apart.
 */
package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.widget.DialogEmailVerificationInfo;
import com.braravia.dvo.viewmodels.model.User;

/**
 * Screen asking the user to confirm their email address
 */
public class EmailVerificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Call super implementation
        super.onCreate(savedInstanceState);

        //Inflate the layout for this activity
        setContentView(R.layout.email_verification_activity);


        //Initialize toolbar title
        setupToolbar(getString(R.string.title_screen_email_confirmation), false);
        setupBackMenu();

        //Setup elements on screen
        initializeComponents();

    }

    private void initializeComponents(){
        //Fetch current logged in user from memory
        User loggedInUser = CacheManager.getCachedLoginUser(this);

        // Without a cached user the fields keep their layout defaults and neither the button nor
        // the label gets a listener.
        if(loggedInUser!=null){
            Button confirmButton = (Button)findViewById(R.id.btn_confirm_email);
            EditText emailEditText =(EditText)findViewById(R.id.edit_txt_email);
            TextView emailVerificationTxtView = (TextView)findViewById(R.id.txt_email_verification_content);
            TextView verificationDialogLabel = (TextView)findViewById(R.id.label_why_is_this_important);
            String emailAddressStr = "";
            String userNameStr ="";

            // Both login types read the same email and name fields.
            if(loggedInUser.isFacebookLoginType()){
                emailAddressStr = loggedInUser.getEmail();
                userNameStr = loggedInUser.getName();
            }
            else{
                emailAddressStr = loggedInUser.getEmail();
                userNameStr = loggedInUser.getName();
            }

            //Assign values to elements
            emailEditText.setText(emailAddressStr);
            // The name fills msg_email_confirmation through String.format, so that string needs
            // one matching placeholder.
            emailVerificationTxtView.setText(String.format(getString(R.string.msg_email_confirmation),userNameStr));

            //Confirm the email and return the result
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The flag is cached before the result is set, so it is stored even if the
                    // caller ignores the result.
                    CacheManager.cacheEmailConfirmationFlag(EmailVerificationActivity.this, true);

                    Intent intent = new Intent();
                    intent.putExtra("isEmailConfirmed", true);
                    setResult(RESULT_OK, intent);

                    finish();
                    // Runs after finish so the transition animates this screen's exit.
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);

                }
            });

            // OR-ing in UNDERLINE_TEXT_FLAG underlines the label while keeping its existing paint
            // flags.
            verificationDialogLabel.setPaintFlags(verificationDialogLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            verificationDialogLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogEmailVerificationInfo emailVerificationInfo = new DialogEmailVerificationInfo(EmailVerificationActivity.this);
                    emailVerificationInfo.show();

                }
            });
        }
    }

    /**
     * Back sends the same RESULT_OK with the flag set to false and leaves the cached confirmation
     * flag untouched; returning true reports the press as handled here.
     */
    @Override
    protected boolean onBackPressedHandled(){
        Intent intent = new Intent();
        intent.putExtra("isEmailConfirmed", false);


        setResult(RESULT_OK, intent);

        finishWithBackAnimation();
        return true;
    }
}
