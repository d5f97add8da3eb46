package com.braravia.dvo.helpers.widget;

import android.app.Activity;

import com.braravia.dvo.R;

/**
 * Explains why the email address has to be confirmed before a purchase.
 */
public class DialogEmailVerificationInfo extends InfoMessageDialog {

    public DialogEmailVerificationInfo(Activity context) {
        super(context, R.string.title_email_verification_info, R.string.msg_email_verification_info);
    }
}
