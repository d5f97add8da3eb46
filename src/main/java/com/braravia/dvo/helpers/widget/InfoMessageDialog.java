/*
 * Shows a fixed title and message, given as string resource ids, in a dialog without a window
 * title that closes on OK or an outside tap. Subclasses only pass their two ids to the
 * constructor.
 */
package com.braravia.dvo.helpers.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.braravia.dvo.R;

/**
 * A title, a message and an OK button that closes the dialog.
 */
class InfoMessageDialog extends Dialog {

    /**
     * String resource ids are kept until onCreate, because the text views exist only after
     * setContentView.
     */
    private final int titleId;
    private final int messageId;

    InfoMessageDialog(Activity context, int titleId, int messageId) {
        super(context);
        this.titleId = titleId;
        this.messageId = messageId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info_message);
        setCanceledOnTouchOutside(true);
        initializeComponents();
    }

    private void initializeComponents() {
        TextView txtTitle = findViewById(R.id.tv_title);
        TextView txtMessage = findViewById(R.id.txt_dialog_message);
        Button btnDismissDialog = findViewById(R.id.btn_dismiss_dialog);

        txtTitle.setText(titleId);
        txtMessage.setText(messageId);
        btnDismissDialog.setOnClickListener(view -> dismiss());
    }
}
