/*
 * Asks the user to grant a permission in system settings, with one button that opens this app's
 * details page in Settings and one button that cancels. It borrows the gift-redemption layout, and
 * initializeComponents overwrites that layout's title, description, button texts and cancel-button
 * colours. The view ids it looks up must therefore stay present in that layout.
 */
package com.braravia.dvo.helpers.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braravia.dvo.R;

public class DialogPermissionSetting extends Dialog {

    private final Context context;

    public DialogPermissionSetting(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gift_inventory_redemption);
        // Touching outside closes the dialog; back also cancels it, since setCancelable is left at
        // the Dialog default.
        setCanceledOnTouchOutside(true);
        initializeComponents();
    }

    private void initializeComponents() {
        final TextView txtTitle = findViewById(R.id.tv_title);
        final TextView txtDesc = findViewById(R.id.txt_thank_you_purchase_desc);
        txtTitle.setText(R.string.permission_dialog_title);
        txtDesc.setText(R.string.permission_dialog_desc);

        // The layout's "view now" button is reused as the settings button, relabelled here.
        final Button btnGoToSetting = findViewById(R.id.btn_view_now);
        btnGoToSetting.setText(R.string.go_to_setting);
        btnGoToSetting.setOnClickListener(view -> {

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" scheme URI built from this app's package name makes the settings intent
            // open this app's own details page rather than a general list.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);

            dismiss();
        });

        final Button btnLater = findViewById(R.id.btn_maybe_later);
        btnLater.setText(R.string.cancel);
        // Restyles the borrowed second button so it reads as a secondary cancel action next to the
        // settings button.
        btnLater.setBackgroundColor(ContextCompat.getColor(context, R.color.mdtp_done_text_color_dark_normal));
        btnLater.setTextColor(ContextCompat.getColor(context, R.color.small_desc_text_color));
        btnLater.setOnClickListener(view -> {
            dismiss();
        });
    }
}
