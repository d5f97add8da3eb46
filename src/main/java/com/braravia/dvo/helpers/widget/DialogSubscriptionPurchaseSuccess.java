/*
 * Shows the confirmation after a successful purchase, in one of two layouts chosen by DialogType.
 * The gift confirmation's button only closes the dialog. The subscription confirmation shows the
 * product title, and its button also finishes the host activity with a result. Both forms ignore
 * outside touches and the back key, so each layout's single button is the only way out.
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
import com.braravia.dvo.viewmodels.model.PurchaseInfo;

public class DialogSubscriptionPurchaseSuccess extends Dialog {
    private final Activity context;
    private final DialogType dialogType;
    private final PurchaseInfo purchaseInfo;

    /**
     * Decides both the layout and the button behaviour in onCreate.
     */
    public enum DialogType {
        NORMAL_PURCHASE, GIFTING_PURCHASE
    }

    public DialogSubscriptionPurchaseSuccess(Activity context, DialogType dialogType, PurchaseInfo purchaseInfo) {
        super(context);
        this.context = context;
        this.dialogType = dialogType;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Each initializer must match the layout just set, since it looks up views by id in the
        // current content.
        if (dialogType.equals(DialogType.GIFTING_PURCHASE)) {
            setContentView(R.layout.dialog_purchase_gift_for_friend_success);
            initializePurchaseGiftForFriendSuccessComponents();
        } else {
            setContentView(R.layout.dialog_subscription_success);
            initializePurchaseSuccessComponents();
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initializePurchaseGiftForFriendSuccessComponents() {
        final Button btGoToInventory = findViewById(R.id.btn_dismiss_dialog);

        btGoToInventory.setOnClickListener(view -> {
            dismiss();
        });
    }

    private void initializePurchaseSuccessComponents() {
        final TextView txtSubscriptionType = findViewById(R.id.txt_subscription_type);
        final Button btViewLibrary = findViewById(R.id.btn_view_dashboard);

        // Title from PurchaseInfo names the subscription that was bought.
        txtSubscriptionType.setText(purchaseInfo.getTitle());
        btViewLibrary.setOnClickListener(view -> {
            // Always true when reached through onCreate, because this initializer runs only in the
            // non-gift branch and the enum has just two values.
            if (dialogType.equals(DialogType.NORMAL_PURCHASE)) {
                dismiss();
                Intent data = new Intent();
                // Puts 10 under "dialog_finish_type" with RESULT_OK; finish then delivers this
                // result to whichever activity started the host for a result.
                data.putExtra("dialog_finish_type", 10);
                context.setResult(Activity.RESULT_OK, data);
                context.finish();
            }
        });
    }
}
