/*
 * Shows a non-cancelable prompt saying a piece of devotion content must be bought, with one button
 * that opens the purchase screen and one that only closes the prompt. The PurchaseInfo passed in
 * drives everything. Its title fills the heading, and its screen type picks both the description
 * text and the analytics category. The object itself reaches the purchase screen through the
 * DataController singleton. onCreate builds the view, then initializeComponents wires both
 * buttons, and each button records an event through trackPurchaseDialogEvent, one before
 * dismissing and one after.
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
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;

public class DialogOwnNewDevotion extends Dialog {
    /**
     * Button choices passed to trackPurchaseDialogEvent; toString returns the string given here,
     * which matches the constant's own name.
     */
    public enum ActionType {
        MAYBE_LATER("MAYBE_LATER", 1),
        GO_TO_SHOP("GO_TO_SHOP", 2);

        private final String stringValue;
        private final int intValue;

        ActionType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Kept as an Activity rather than a plain Context because launchPurchaseFlow starts a screen
     * from it and sets that screen's transition animation.
     */
    private final Activity context;
    /**
     * Supplies the title, the screen type and the product handed to the purchase screen;
     * getPurchaseProductDesc and trackPurchaseDialogEvent both check it for null before reading
     * it.
     */
    private final PurchaseInfo purchaseInfo;

    public DialogOwnNewDevotion(Activity context, PurchaseInfo purchaseInfo) {
        super(context);
        this.context = context;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since a window feature can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_own_new_devotion);
        // Together with setCancelable(false), this ignores both outside touches and the back key,
        // so the two buttons are the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initializeComponents();
    }

    private void initializeComponents() {
        final TextView txtTitle = findViewById(R.id.txt_sermon0);
        final Button btnGoPurchase = findViewById(R.id.btn_go_purchase);
        final Button btDismiss = findViewById(R.id.btn_dismiss_dialog);
        final TextView txtPurchaseProductDesc = findViewById(R.id.txt_purchase_product_desc);

        txtPurchaseProductDesc.setText(getPurchaseProductDesc());
        txtTitle.setText(purchaseInfo.getTitle());
        // Order on this path: the event is recorded and the purchase screen launched while the
        // dialog still shows, and the dialog closes last.
        btnGoPurchase.setOnClickListener(view -> {
            trackPurchaseDialogEvent(ActionType.GO_TO_SHOP);
            launchPurchaseFlow();
            dismiss();
        });
        // Recording after dismiss still works because trackPurchaseDialogEvent reads only fields
        // and the application object, not this dialog's views.
        btDismiss.setOnClickListener(view -> {
            dismiss();
            trackPurchaseDialogEvent(ActionType.MAYBE_LATER);
        });
    }

    /**
     * Chooses the phrase by comparing the screen type with string resources. Only the
     * series-listing value gives the collection wording. The category value, the archive-listing
     * value and any other non-empty value all give the archive wording, and every case slots its
     * phrase into the same shop sentence. A null PurchaseInfo or an empty screen type returns an
     * empty string, which leaves the description blank.
     */
    private String getPurchaseProductDesc() {
        if (purchaseInfo != null && !StringUtil.isNullOrEmpty(purchaseInfo.getScreenType())) {
            if (purchaseInfo.getScreenType().equals(context.getString(R.string.bundle_value_category))) {
                return String.format(context.getString(R.string.msg_get_it_now_fr_the_shop), context.getString(R.string.msg_get_an_archive_now));
            } else if (purchaseInfo.getScreenType().equals(context.getString(R.string.devotion_listing_under_archive))) {
                return String.format(context.getString(R.string.msg_get_it_now_fr_the_shop), context.getString(R.string.msg_get_an_archive_now));
            } else if (purchaseInfo.getScreenType().equals(context.getString(R.string.devotion_listing_under_series))) {
                return String.format(context.getString(R.string.msg_get_it_now_fr_the_shop), context.getString(R.string.msg_get_a_collection_now));
            } else
                return String.format(context.getString(R.string.msg_get_it_now_fr_the_shop), context.getString(R.string.msg_get_an_archive_now));
        } else
            return "";
    }

    /**
     * Maps each pair of action and screen type onto one analytics category and event name. For
     * example, GO_TO_SHOP from the archive listing records CATEGORY_BROWSE_ARCHIVE with
     * BROWSE_ARCHIVE_GO_TO_SHOP. A screen type that matches none of the three resources, or one
     * that is null or empty, records nothing.
     */
    private void trackPurchaseDialogEvent(ActionType actionType) {
        if (purchaseInfo != null && !StringUtil.isNullOrEmpty(purchaseInfo.getScreenType())) {
            if (actionType.equals(ActionType.GO_TO_SHOP)) {
                if (purchaseInfo.getScreenType().equals(context.getString(R.string.bundle_value_category))) {
                    ((DVOApplication) context.getApplicationContext()).trackEvent(
                            Constant.CATEGORY_CATEGORY,
                            String.format(Constant.CATEGORIES_GO_TO_SHOP),
                            null);
                } else if (purchaseInfo.getScreenType().equals(context.getString(R.string.devotion_listing_under_archive))) {
                    ((DVOApplication) context.getApplicationContext()).trackEvent(
                            Constant.CATEGORY_BROWSE_ARCHIVE,
                            String.format(Constant.BROWSE_ARCHIVE_GO_TO_SHOP),
                            null);
                } else if (purchaseInfo.getScreenType().equals(context.getString(R.string.devotion_listing_under_series))) {
                    ((DVOApplication) context.getApplicationContext()).trackEvent(
                            Constant.CATEGORY_BROWSE_COLLECTIONS,
                            String.format(Constant.BROWSE_COLLECTION_SERIES_GO_TO_SHOP),
                            null);
                }
            } else if (actionType.equals(ActionType.MAYBE_LATER)) {
                if (purchaseInfo.getScreenType().equals(context.getString(R.string.bundle_value_category))) {
                    ((DVOApplication) context.getApplicationContext()).trackEvent(
                            Constant.CATEGORY_CATEGORY,
                            String.format(Constant.CATEGORIES_MAYBE_LATER),
                            null);
                } else if (purchaseInfo.getScreenType().equals(context.getString(R.string.devotion_listing_under_archive))) {
                    ((DVOApplication) context.getApplicationContext()).trackEvent(
                            Constant.CATEGORY_BROWSE_ARCHIVE,
                            String.format(Constant.BROWSE_ARCHIVE_MAYBE_LATER),
                            null);
                } else if (purchaseInfo.getScreenType().equals(context.getString(R.string.devotion_listing_under_series))) {
                    ((DVOApplication) context.getApplicationContext()).trackEvent(
                            Constant.CATEGORY_BROWSE_COLLECTIONS,
                            String.format(Constant.BROWSE_COLLECTION_SERIES_MAYBE_LATER),
                            null);
                }
            }
        }
    }

    /**
     * The intent carries no extras, so the selected product travels only through DataController,
     * and it is stored there before the start call.
     */
    private void launchPurchaseFlow() {
        Intent itProductPurchase = new Intent(context, ProductPurchaseActivity.class);
        DataController.getInstance().setSelectedPurchaseableProduct(purchaseInfo);
        // A BaseActivity host routes the launch through its own launchProductPurchaseInfo; any
        // other Activity starts the intent directly.
        if (context instanceof BaseActivity)
            ((BaseActivity) context).launchProductPurchaseInfo(itProductPurchase);
        else
            context.startActivity(itProductPurchase);
        // Setting transitions for 'product-purchase' screen
        context.overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
