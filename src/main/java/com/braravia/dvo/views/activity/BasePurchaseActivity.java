/*
 * Starts subscription purchases and applies the server's receipt validation result.
 * launchSubscriptionPurchaseScreen remembers the calling product list fragment and passes the
 * matching plan to the store billing helper. validateReceiptRequest sends a receipt, and its
 * listener acts only on a validated reply with a real expiry date. It then updates the cached
 * subscription, the side menu plan text and cover image, and tells the remembered fragment to
 * unlock. The fragment must be stored before the validation reply arrives for the unlock to reach
 * it.
 */
package com.braravia.dvo.views.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StoreClientHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.Receipt;
import com.braravia.dvo.viewmodels.model.SubscriptionPlanItem;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.model.ValidateReceiptResponse;
import com.braravia.dvo.viewmodels.request.ReceiptValidationRequest;
import com.braravia.dvo.views.fragment.base.ProductListFragment;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

public class BasePurchaseActivity extends BaseActivity {

    /**
     * Set by launchSubscriptionPurchaseScreen and read by the validation listener. It stays null
     * if no purchase was launched here, and then unlocking is skipped.
     */
    private ProductListFragment productListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On subscribe button click of specific product
     */
    public void launchSubscriptionPurchaseScreen(ProductListFragment productListFragment, String productId) {
        // Stored even when the product id has no matching plan, and it replaces any earlier
        // fragment.
        this.productListFragment = productListFragment;

        SubscriptionPlanItem subscriptionPlanItem = StoreClientHelper.getInstance().getSpecificSubscriptionItem(productId);
        // An unknown product id gives null, so no billing flow starts and only a log line is
        // written.
        if(subscriptionPlanItem != null) {
            StoreClientHelper.getInstance().launchBillingFlow(this, subscriptionPlanItem, "BASEPURCHASEACTIVITY");
        }else{
            Log.i("TAG", "empty");
        }
    }

    /**
     * Send purchase receipt to server for validation
     * @param receipt
     */
    public void validateReceiptRequest(Receipt receipt) {
        ReceiptValidationRequest request = new ReceiptValidationRequest(this, receipt);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        // Runs with no cache key and the retry policy from AppUtil;
        // ReceiptValidationRequestListener handles the reply.
        getSpiceManager(this).execute(request, null,
                -1L, new ReceiptValidationRequestListener());
    }

    /**
     * Purchase receipt validation request listener
     */
    private class ReceiptValidationRequestListener implements RequestListener<ValidateReceiptResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure changes no cached or displayed state; it only closes the progress dialog.
            dismissProgressDialog();
        }

        @Override
        public void onRequestSuccess(ValidateReceiptResponse response) {
            if (response != null) {
                // Only a status equal to VALIDATE_RECEIPT, ignoring case, counts as validated. Any
                // other status falls through to closing the dialog.
                if(!StringUtil.isNullOrEmpty(response.getValidateStatus())
                        && response.getValidateStatus().equalsIgnoreCase("VALIDATE_RECEIPT")) {

                    // An empty expiry date or "-" counts as no active subscription, so nothing is
                    // updated.
                    if(!StringUtil.isNullOrEmpty(response.getExpireDate()) && !response.getExpireDate().equals("-")) {
                        // The subscription cache is written before the cached login user is read
                        // back for the side menu text.
                        CacheManager.updateLocallyCachedSubscriptionStatus(BasePurchaseActivity.this, response);

                        User loggedInCachedUser = CacheManager.getCachedLoginUser(BasePurchaseActivity.this);

                        // The side menu views come from the shared DataController and may be null,
                        // so each is checked before use.
                        TextView planDescTextView = DataController.getInstance().getSideMenuPlanDesc();
                        if (planDescTextView != null) {
                            planDescTextView.setText(StringUtil.removeLeadingWhitespace(loggedInCachedUser.getSubsDescriptiveFormattedExpiryDate(BasePurchaseActivity.this)));
                        }

                        // Only a positive resource id is loaded; 0 or less leaves the current
                        // cover image in place.
                        int drawableId = AppUtil.getResourseId(AppUtil.getSideMenuCoverImageResource(BasePurchaseActivity.this), "drawable", getPackageName(), BasePurchaseActivity.this);

                        if(drawableId > 0) {
                            ImageView sidemenuCoverImageView = DataController.getInstance().getSideMenuCoverPhotoImageView();
                            if (sidemenuCoverImageView != null) {
                                //Loading drawable resource into imageView
                                Picasso.get()
                                        .load(drawableId)
                                        .fit()
                                        .centerCrop()
                                        .into(sidemenuCoverImageView);
                            }
                        }

                        // Reached only after a validated reply with a usable expiry date.
                        if(productListFragment != null)
                            productListFragment.unlockSubscribe();
                    }

                }

            }

            // Runs for every success callback, including null or unvalidated replies, so the
            // dialog never stays open after a reply.
            dismissProgressDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
