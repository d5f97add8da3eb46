package com.braravia.dvo.helpers.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.braravia.dvo.R;

/**
 * Confirms that the password was changed.
 */
public class DialogPasswordChangeConfirmation extends Dialog {

    public DialogPasswordChangeConfirmation(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info_message);
        setCanceledOnTouchOutside(true);
        initializeComponents();
    }

    private void initializeComponents() {
        TextView txtTitle = findViewById(R.id.tv_title);
        TextView txtMessage = findViewById(R.id.txt_dialog_message);
        Button btnDismissDialog = findViewById(R.id.btn_dismiss_dialog);

        txtTitle.setText(R.string.title_change_password);
        txtMessage.setText(R.string.msg_password_change_success);
        btnDismissDialog.setOnClickListener(view -> dismiss());
    }
}
