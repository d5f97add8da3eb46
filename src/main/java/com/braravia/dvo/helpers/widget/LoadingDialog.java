/*
 * Static helper that builds and shows a full-screen, transparent loading dialog over an Activity
 * and returns it so the caller can dismiss it later. The two-argument show delegates with
 * cancelable set to true.
 */
package com.braravia.dvo.helpers.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.braravia.dvo.R;

public final class LoadingDialog {
    private LoadingDialog() {}

    public static Dialog show(Context context, CharSequence message) {
        return show(context, message, true);
    }

    public static Dialog show(Context context, CharSequence message, boolean cancelable) {
        if (!(context instanceof Activity))
            throw new IllegalArgumentException("Context must be an Activity to show LoadingDialog");
        Activity activity = (Activity) context;
        // Returns null instead of a dialog when the activity is finishing, so callers must
        // null-check the result before dismissing it.
        if (activity.isFinishing()) return null;

        Dialog dialog = new Dialog(activity, R.style.LoadingDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.data_loading);

        Window w = dialog.getWindow();
        if (w != null) {
            // Stretches the window to the full screen and clears its background, so only the
            // layout's own content is drawn.
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            w.setBackgroundDrawableResource(android.R.color.transparent);
        }

        TextView tv = dialog.findViewById(R.id.progress_message);
        // A null or empty message leaves the layout's default text.
        if (tv != null && !TextUtils.isEmpty(message)) tv.setText(message);

        dialog.setCancelable(cancelable);
        // Touching outside never cancels the dialog, even when back-button cancelling is allowed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
