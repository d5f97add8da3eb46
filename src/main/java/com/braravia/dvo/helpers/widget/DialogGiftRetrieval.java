package com.braravia.dvo.helpers.widget;

import android.app.Activity;

import com.braravia.dvo.R;

/**
 * Tells the user how a gift sent by a friend is retrieved.
 */
public class DialogGiftRetrieval extends InfoMessageDialog {

    public DialogGiftRetrieval(Activity context) {
        super(context, R.string.title_gift_retrieval, R.string.msg_gift_retrieval);
    }
}
