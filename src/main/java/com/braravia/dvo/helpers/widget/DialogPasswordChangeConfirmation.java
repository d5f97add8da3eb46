/*
 * Shows the password-change title and success message in the shared info dialog, closed by its OK
 * button or an outside tap.
 */
package com.braravia.dvo.helpers.widget;

import android.app.Activity;

import com.braravia.dvo.R;

/**
 * Confirms that the password was changed.
 */
public class DialogPasswordChangeConfirmation extends InfoMessageDialog {

    public DialogPasswordChangeConfirmation(Activity context) {
        super(context, R.string.title_change_password, R.string.msg_password_change_success);
    }
}
