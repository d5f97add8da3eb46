/*
 * Small titleless dialog that shows the date string passed in by the caller, and closes on its
 * button or on a tap outside.
 */
package com.braravia.dvo.helpers.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.braravia.dvo.R;

public class PurchaseNotYetAvailableDialog extends Dialog {
    private final Activity context;
    private final String dateItemAvailableForPurchase;

    public PurchaseNotYetAvailableDialog(Activity context, String dateItemAvailableForPurchase) {
        super(context);
        this.context = context;
        this.dateItemAvailableForPurchase = dateItemAvailableForPurchase;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_purchase_not_yet_available);
        setCanceledOnTouchOutside(true);

        // Views exist only after setContentView, so they are wired here rather than in the
        // constructor.
        initializeComponents();
    }

    private void initializeComponents() {
        TextView txtDateItemAvailableForPurchase = findViewById(R.id.txt_date_item_available_for_purchase);
        Button btnDismissDialog = findViewById(R.id.btn_dismiss_dialog);

        // Set data
        txtDateItemAvailableForPurchase.setText(dateItemAvailableForPurchase);

        // Add listener
        btnDismissDialog.setOnClickListener(view -> dismiss());
    }

}
