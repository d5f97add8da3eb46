/*
 * Lets a signed-in user delete their account after typing a confirmation word. The confirm button
 * stays hidden until the field holds exactly "DELETE". Pressing the button sends the delete
 * request. The listener then logs the user out on an unauthorized error, shows any other error in
 * a dialog, or shows a success prompt.
 */
package com.braravia.dvo.views.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.viewmodels.request.DeleteAccountRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class RequestDeleteAccountActivity extends BaseActivity {

    private Button confirmDeleteAccountBtn;
    private EditText confirmDeleteAccountEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_delete_account_activity);

        setupToolbar(getString(R.string.nav_menu_delete_my_account), false);
        setupBackMenu();
        initializeComponents();
    }

    private void initializeComponents(){
        confirmDeleteAccountBtn = findViewById(R.id.btn_confirm_delete);
        confirmDeleteAccountEditText = findViewById(R.id.edit_txt_delete);
        // Hidden from the start, so the request can be sent only after the text watcher has seen
        // the confirmation word.
        confirmDeleteAccountBtn.setVisibility(View.GONE);

        // delete account edit text forces all CAPS input
        confirmDeleteAccountEditText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        confirmDeleteAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because of the caps filter, typing "delete" also matches. Any extra character,
                // including a trailing space, hides the button again.
                if (s.toString().equals("DELETE")){
                    confirmDeleteAccountBtn.setVisibility(View.VISIBLE);
                }
                else{
                    confirmDeleteAccountBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmDeleteAccountBtn.setOnClickListener(v -> deleteAccountRequest());
    }

    public void deleteAccountRequest(){
        showProgressDialog();
        DeleteAccountRequest deleteAccountReq = new DeleteAccountRequest(this);
        deleteAccountReq.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // The progress dialog shown above is dismissed in both callbacks of the listener.
        getSpiceManager(this).execute(deleteAccountReq, null, -1L, new DeleteAccountRequestListener());
    }

    private class DeleteAccountRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();

            String errMsg = AppUtil.getSpiceRequestExceptionMsg(RequestDeleteAccountActivity.this, spiceException);
            // The mapped error is upper-cased before an exact comparison, so the unauthorized
            // status string can match only if it is itself upper-case.
            if (errMsg.toUpperCase().equals(getString(R.string.status_unauthorized))){
                // On an unauthorized error, logout is handed to the base class and no dialog is
                // shown.
                sessionExpiredLogoutUser();
            }
            else {
                createAlertDialog(errMsg, null);
            }
        }

        @Override
        public void onRequestSuccess(String result) {
            dismissProgressDialog();

            // Back is dispatched when the okay button is pressed, so the screen stays under the dialog.
            createTwoButtonDialog(getString(R.string.delete_account_successful_prompt_title),
                    getString(R.string.delete_account_successful_prompt_desc),
                    getString(R.string.title_okay),
                    getString(R.string.cancel), () -> getOnBackPressedDispatcher().onBackPressed());
        }
    }
}
