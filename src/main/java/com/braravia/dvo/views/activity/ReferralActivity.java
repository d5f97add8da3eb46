/*
 * Collects one or more friend email addresses from a growing list of input rows and sends them in
 * a single referral request. Setup clears the row panel and adds a first row, and each tap on the
 * add-another text appends one more row. On send, the rows are read into a comma-joined string and
 * the trailing comma is dropped. The request then runs through the shared spice manager, whose
 * listener reports success, shows the error, or sends the user to sign in when the session has
 * expired.
 */
package com.braravia.dvo.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.request.SendReferralLinkRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ReferralActivity extends BaseActivity {

    private LinearLayout friendEmailListPanel;
    private TextView addNewEmailTxtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_activity);

        setupToolbar(getString(R.string.title_referral), false);
        setupBackMenu();
        initializeComponents();
    }

    private void initializeComponents(){
        Button btnSendReferralCode = findViewById(R.id.btn_send_referral_code);
        btnSendReferralCode.setOnClickListener(v -> {
            // Returns an empty string when every row is blank, and that empty result is what leads
            // to the no-email dialog below.
            String emailListAsString = saveEmailList();
            if (!StringUtil.isNullOrEmpty(emailListAsString)){
                SendReferralCodeRequest(emailListAsString.substring(0, emailListAsString.length()-1));
            }
            else {
                createAlertDialog(getString(R.string.msg_no_email_is_provided), null);
            }
        });

        friendEmailListPanel = findViewById(R.id.panel_friend_email_list);
        addNewEmailTxtView = findViewById(R.id.txt_add_another_email);

        // first, remove all email views in panel_friend_email_list
        // afterwards, add new
        friendEmailListPanel.removeAllViews();
        addSingleEmailItem();

        // when add another email txt view is clicked, add new email field
        addNewEmailTxtView.setOnClickListener(v -> addSingleEmailItem());
    }

    private String saveEmailList(){
        String emails = "";

        int rowCount = friendEmailListPanel.getChildCount();
        for (int row = 0; row < rowCount; row++) {
            LinearLayout rowLayout = (LinearLayout) friendEmailListPanel.getChildAt(row);
            int rowItemsCount = rowLayout.getChildCount();
            for(int x = 0; x < rowItemsCount; x++) {
                View view = rowLayout.getChildAt(x);

                if(view instanceof EditText) {
                    String text = ((EditText) view).getText().toString();

                    if (!StringUtil.isNullOrEmpty(text)) {
                        emails += text + ",";
                    }
                }
            }
        }

        return emails;
    }

    private void addSingleEmailItem(){
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against the panel without attaching gives the row the panel's layout params,
        // and the explicit addView then appends it after any existing rows.
        View rowView = vi.inflate(R.layout.gift_purchase_for_friend_email_item, friendEmailListPanel, false);
        friendEmailListPanel.addView(rowView);
    }

    public void SendReferralCodeRequest(String emails){
        showProgressDialog();
        SendReferralLinkRequest referralRequest = new SendReferralLinkRequest(this, emails);
        referralRequest.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // The progress dialog shown above is dismissed in both listener callbacks.
        getSpiceManager(this).execute(referralRequest, null, -1L, new SendReferralCodeRequestListener());
    }

    private class SendReferralCodeRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();

            String errMsg = AppUtil.getSpiceRequestExceptionMsg(ReferralActivity.this, spiceException);
            // session expired, redirect to sign in
            String tokenExpiredMsg = getString(R.string.error_msg_token_expired);
            // Session expiry is detected only by an exact match between the mapped error text and
            // the token-expired string. Any other text shows a dialog instead.
            if (errMsg.equals(tokenExpiredMsg)){
                Toast.makeText(ReferralActivity.this, errMsg, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ReferralActivity.this, SignInActivity.class);
                // These flags start sign-in as a new task and clear the activities above it if it
                // is already in the stack. NO_HISTORY keeps the sign-in screen out of the back
                // stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
            else{
                createAlertDialog(errMsg, null);
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            dismissProgressDialog();

            createAlertDialog(getString(R.string.success_msg_refer_friend), null);
        }
    }

}
