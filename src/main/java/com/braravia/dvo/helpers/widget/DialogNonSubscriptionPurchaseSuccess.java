/*
 * Shows a dialog after a one-time purchase with the purchased item's title and two buttons. Each
 * button dismisses the dialog, then finishes the hosting activity with RESULT_OK. Browse now
 * returns finish type 1 plus a tab index chosen from the product type. Browse later returns finish
 * type 2 only when no screen type is set, and otherwise returns no extras.
 */
package com.braravia.dvo.helpers.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;

public class DialogNonSubscriptionPurchaseSuccess extends Dialog {

    /**
     * These values go into the browse_tab_index extra: collection purchases get 1, and every other
     * product type gets 2.
     */
    private static final int BROWSE_COLLECTION_TAB = 1;
    private static final int BROWSE_ARCHIVE_TAB = 2;

    private final PurchaseInfo purchaseInfo;
    /**
     * This is kept as an Activity because the buttons set its result and finish it.
     */
    private final Activity context;

    public DialogNonSubscriptionPurchaseSuccess(Activity context, PurchaseInfo purchaseInfo) {
        super(context);
        this.context = context;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_non_subscription_success);
        setCanceledOnTouchOutside(false);
        // With touch-outside and back-press cancel both off, the dialog is closed through its
        // buttons.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        initializeComponents();
    }

    private void initializeComponents() {
        TextView productNameTextView = findViewById(R.id.txt_product_name);
        Button browseNowButton = findViewById(R.id.btn_browse_now);
        Button browseLaterButton = findViewById(R.id.btn_browse_later);


        productNameTextView.setText(purchaseInfo.getTitle());
        //----------------------------------
        // region Button Click Region
        //----------------------------------
        browseNowButton.setOnClickListener(view -> {
            dismiss();
            Intent intent = new Intent();
            // A product type equal to the collection id string gives tab 1, while a null info or
            // any other type gives tab 2.
            intent.putExtra("dialog_finish_type", 1);
            // Collection purchases open the collection tab, everything else the archive tab
            intent.putExtra("browse_tab_index", purchaseInfo == null || purchaseInfo.getProductType() == null
                    || !purchaseInfo.getProductType().equals(context.getString(R.string.product_collection_id)) ? BROWSE_ARCHIVE_TAB : BROWSE_COLLECTION_TAB);
            // The result is set before finish so it is returned when the activity closes.
            context.setResult(Activity.RESULT_OK, intent);
            context.finish();
        });

        browseLaterButton.setOnClickListener(view -> {
            // When a screen type is set, the result has no intent, so no finish type is sent.
            if (!StringUtil.isNullOrEmpty(purchaseInfo.getScreenType())) {
                dismiss();
                context.setResult(Activity.RESULT_OK);
                context.finish();
            } else {
                dismiss();
                Intent intent = new Intent();
                intent.putExtra("dialog_finish_type", 2);
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
            }


        });
        //----------------------------------
        // endregion Button Click Region
        //----------------------------------

    }
}
