/*
 * Shows the product stored as the selected purchasable item in DataController: its image, title,
 * description and a price-labelled buy button. It starts the store billing flow through
 * StoreClientHelper, but only once the cached email-confirmation flag is set. It also validates a
 * server receipt with a RoboSpice request, which leads to a success dialog plus refreshed cached
 * subscription data and side-menu views, or to a retry dialog. purchaseInfo is shared by every
 * step. serverPurchaseReceipt is kept so the retry button can resend it. Analytics events are
 * routed by a purchase-type extra read from the launching intent.
 */
package com.braravia.dvo.views.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.AssetUtils;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.DialogHelper;
import com.braravia.dvo.helpers.util.StoreClientHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.widget.DialogSubscriptionPurchaseSuccess;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.viewmodels.model.Receipt;
import com.braravia.dvo.viewmodels.model.SubscriptionPlanItem;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.model.ValidateReceiptResponse;
import com.braravia.dvo.viewmodels.request.ReceiptValidationRequest;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class ProductPurchaseActivity extends BaseActivity{
	final static String TAG = "ProductPurchaseActivity";
	final static int RC_REQUEST = 10001;

	/**
	 * Nothing in this class assigns it. It is read only when a purchase success is sent as an
	 * ecommerce event.
	 */
	public Purchase iabPurchaseReceipt;
	/**
	 * Holds the last receipt passed to validateReceiptRequest, so the retry button in the failure
	 * dialog can resubmit the same receipt.
	 */
	public Receipt serverPurchaseReceipt;
	/**
	 * Built once in initializeComponents. It is shown both when the request fails and when the
	 * server answers without an accepted status.
	 */
	private Dialog receiptValidationFailureDialog;
	/**
	 * Stays null when the intent has no purchase-type extra. A null or empty value makes
	 * trackPurchaseActionEvent send nothing.
	 */
	private String purchaseTypeName;
	private PurchaseInfo purchaseInfo;
	private String content;
	private ActivityResultLauncher<Intent> emailConfirmationLauncher;


	/**
	 * Each constant's string equals its own name and is returned by toString. The events are
	 * compared with equals in trackPurchaseActionEvent.
	 */
	public enum PurchaseLogEventType {
		PURCHASE_SUCCESS("PURCHASE_SUCCESS", 1),
		PURCHASE_FAILURE("PURCHASE_FAILURE", 2),
		TAP_BUY_BUTTON("TAP_BUY_BUTTON", 3),
		VIEW_PRODUCT_DESC("VIEW_PRODUCT_DESC", 4);

		private final String stringValue;
		private final int intValue;

		PurchaseLogEventType(String toString, int value) {
			stringValue = toString;
			intValue = value;
		}

		@Override
		public String toString() {
			return stringValue;
		}
	}

	private void setPurchaseType() {

		// The extra key is a string resource. Without that key the field keeps its previous value.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(getString(R.string.bundle_key_purchase_type))) {
			purchaseTypeName = getIntent().getExtras().getString(getString(R.string.bundle_key_purchase_type));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Registered before setContentView because an activity result launcher must be registered
		// before the activity is started. The callback is empty, so the email flag is simply read
		// again on the next buy tap.
		emailConfirmationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

		});
		setContentView(R.layout.product_purchase_activity);
		// If no product was selected, the layout is shown but no views are filled and no click
		// listeners are attached.
		purchaseInfo = DataController.getInstance().getSelectedPurchaseableProduct();
		if(purchaseInfo !=null){
			setupToolbar(purchaseInfo.getTitle(), false);
			setupBackMenu();
			initializeComponents();
			// Runs before the view event is tracked, because trackPurchaseActionEvent needs
			// purchaseTypeName to pick a category.
			setPurchaseType();
			trackPurchaseActionEvent(PurchaseLogEventType.VIEW_PRODUCT_DESC, null);
		}

	}
	private void launchManagedProductPurchaseScreen(String inAppBundleId){

		// The id is looked up among in-app items. A missing item gives a toast instead of a
		// billing flow.
		SubscriptionPlanItem subscriptionPlanItem = StoreClientHelper.getInstance().getSpecificInAppItem(inAppBundleId);
		if (subscriptionPlanItem != null) {
			StoreClientHelper.getInstance().launchBillingFlow(this, subscriptionPlanItem, "PRODUCTPURCHASEACTIVITY");
		} else {
			Toast.makeText(this, "The specific item is not available to purchase, please contact support for more info", Toast.LENGTH_SHORT).show();
		}
	}

	private void launchSubscriptionPurchaseScreen(String subsBundleId){
		// Same as the managed-product path, but the lookup is among subscription items.
		SubscriptionPlanItem subscriptionPlanItem = StoreClientHelper.getInstance().getSpecificSubscriptionItem(subsBundleId);
		if (subscriptionPlanItem != null) {
			StoreClientHelper.getInstance().launchBillingFlow(this, subscriptionPlanItem, "PRODUCTPURCHASEACTIVITY");
		} else {
			Toast.makeText(this, "The specific subscription is not available to purchase, please contact support for more info", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Routes by purchase type first and by event second. Any combination not matched sends
	 * nothing; for example, the home type only reports buy taps. Tap events read subscription
	 * details from the cached login user, so that user must exist.
	 */
	private void trackPurchaseActionEvent(PurchaseLogEventType eventType, String receiptString) {
		User subscribedUser = CacheManager.getCachedLoginUser(this);

		if (!StringUtil.isNullOrEmpty(purchaseTypeName)) {
			if (purchaseTypeName.equals(getString(R.string.bundle_value_collection))) {
				if (eventType.equals(PurchaseLogEventType.PURCHASE_SUCCESS)) {
					Map<String, String> dimensions = new HashMap<>();
					dimensions.put("Collection", purchaseInfo.getTitle());

					((DVOApplication) getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_BROWSE_COLLECTIONS, Constant.BROWSE_COLLECTION_BUY_COLLECTION_SUCCESS, purchaseInfo.getTitle(), dimensions);
					((DVOApplication) getApplicationContext()).trackEcommerceEvent(purchaseInfo, new ProductAction(ProductAction.ACTION_PURCHASE), iabPurchaseReceipt);
				} else if (eventType.equals(PurchaseLogEventType.PURCHASE_FAILURE)) {
					((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_BROWSE_COLLECTIONS, Constant.BROWSE_COLLECTION_BUY_COLLECTION_FAILURE, purchaseInfo.getTitle());
				}else if (eventType.equals(PurchaseLogEventType.VIEW_PRODUCT_DESC)) {
					Map<String, String> dimensions = new HashMap<>();
					dimensions.put("Description", purchaseInfo.getDescription());
					((DVOApplication) getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_BROWSE_COLLECTIONS, Constant.BROWSE_COLLECTION_VIEW_DESC, purchaseInfo.getDescription(), dimensions);
				} else if (eventType.equals(PurchaseLogEventType.TAP_BUY_BUTTON)) {
					((DVOApplication) getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_BROWSE_COLLECTIONS, Constant.BROWSE_COLLECTION_BUY_COLLECTION, purchaseInfo.getTitle(), subscribedUser.getSubscriptionDetails(this));
					((DVOApplication) getApplicationContext()).trackEcommerceEvent(purchaseInfo, new ProductAction(ProductAction.ACTION_CLICK), null);
				}
			} else if (purchaseTypeName.equals(getString(R.string.bundle_value_shop))) {
				if (eventType.equals(PurchaseLogEventType.PURCHASE_SUCCESS)) {
					Map<String, String> dimensions = new HashMap<>();
					dimensions.put("Product", purchaseInfo.getTitle());

					((DVOApplication) getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_SHOP, String.format(Constant.SHOP_BUY_SUCCESS, purchaseInfo.getTitle()), purchaseInfo.getTitle(), dimensions);
					((DVOApplication) getApplicationContext()).trackEcommerceEvent(purchaseInfo, new ProductAction(ProductAction.ACTION_PURCHASE), iabPurchaseReceipt);
				} else if (eventType.equals(PurchaseLogEventType.PURCHASE_FAILURE)) {
					((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_SHOP, String.format(Constant.SHOP_BUY_FAILURE, purchaseInfo.getTitle()), purchaseInfo.getTitle());
				} else if (eventType.equals(PurchaseLogEventType.TAP_BUY_BUTTON)) {
					((DVOApplication) getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_SHOP, String.format(Constant.SHOP_BUY, purchaseInfo.getTitle()), purchaseInfo.getTitle(), subscribedUser.getSubscriptionDetails(this));
					((DVOApplication) getApplicationContext()).trackEcommerceEvent(purchaseInfo, new ProductAction(ProductAction.ACTION_CLICK), null);
				} else if (eventType.equals(PurchaseLogEventType.VIEW_PRODUCT_DESC)) {
					((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_SHOP, String.format(Constant.SHOP_PRODUCT_VIEW, purchaseInfo.getDescription()), null);
				}

			} else if (purchaseTypeName.equals(getString(R.string.bundle_value_home))) {

				if (eventType.equals(PurchaseLogEventType.TAP_BUY_BUTTON)) {
					((DVOApplication) getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_HOME, String.format(Constant.EVENT_NAME, Constant.CATEGORY_HOME, Constant.HOME_PURCHASE_SUBCSRIPTION), purchaseInfo.getTitle(), subscribedUser.getSubscriptionDetails(this));
					((DVOApplication) getApplicationContext()).trackEcommerceEvent(purchaseInfo, new ProductAction(ProductAction.ACTION_CLICK), null);
				}

			}
		}
	}

	private void initializeComponents(){

		final LinearLayout linearLayoutAnnual =  findViewById(R.id.linearLayout_save_anual);
		final TextView txtDescription = findViewById(R.id.txt_purchase_item_desc);
		TextView txtTitle = findViewById(R.id.txt_purchase_item_title);
		final ImageView bgImage = findViewById(R.id.img_purchase_bg);

		Button btnMainPurchase = findViewById(R.id.btn_buy);
		Button btnBuyAsGift = findViewById(R.id.btn_buy_as_gift);

		// Retry dismisses the dialog and resubmits serverPurchaseReceipt. Cancel only dismisses
		// it.
		receiptValidationFailureDialog = new Dialog(ProductPurchaseActivity.this);
		receiptValidationFailureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		receiptValidationFailureDialog.setContentView(R.layout.dialog_receipt_validation_failure);
		Button yes = receiptValidationFailureDialog.findViewById(R.id.btn_retry);
		Button no = receiptValidationFailureDialog.findViewById(R.id.btn_cancel);
		yes.setOnClickListener(view -> {
			receiptValidationFailureDialog.dismiss();
			validateReceiptRequest(serverPurchaseReceipt);
		});
		no.setOnClickListener(view -> receiptValidationFailureDialog.dismiss());

		// A remote image URL takes precedence. Otherwise a bundled drawable is looked up by name,
		// and only a positive id is loaded, so an unknown name leaves the background empty.
		if(!StringUtil.isNullOrEmpty(purchaseInfo.getImageUrl())){
			Picasso.get().load(purchaseInfo.getImageUrl()).fit().centerCrop().into(bgImage);
		}
		else{
			if(!StringUtil.isNullOrEmpty(purchaseInfo.getImageResourceName())){
				int resId = AssetUtils.loadResourceIdBasedOnDrawableName(this, purchaseInfo.getImageResourceName());
				if(resId > 0){
					Picasso.get().load(resId).fit().centerCrop().into(bgImage);
				}
			}
		}



		// Missing values fall back to placeholder strings. For example, an empty title with a
		// price yields the unknown-product label in the formatted button text.
		String title = !StringUtil.isNullOrEmpty(purchaseInfo.getTitle()) ? purchaseInfo.getTitle() : getString(R.string.label_unknown_product);
		String price = !StringUtil.isNullOrEmpty(purchaseInfo.getPrice()) ? purchaseInfo.getPrice() : getString(R.string.label_price_unavailable);
		String content = String.format(getString(R.string.title_purchase_btn_desc), title, price);

		boolean emptyBundleId = StringUtil.isNullOrEmpty(purchaseInfo.getBundleId());
		if (!emptyBundleId) {
			String curBundleId = purchaseInfo.getBundleId();

			// The match ignores case. The annual id selects the annual text and reveals the
			// savings layout. The monthly id selects the monthly text. Any other id keeps the
			// generic text.
			if (curBundleId.equalsIgnoreCase(getResources().getString(R.string.product_annaul_bundle_id))) {
				content = String.format(getString(R.string.title_purchase_btn_desc_annual), title, price);
				linearLayoutAnnual.setVisibility(View.VISIBLE);
			} else if (curBundleId.equalsIgnoreCase(getResources().getString(R.string.product_monthly_bundle_id))) {
				content = String.format(getString(R.string.title_purchase_btn_desc_monthly), title, price);
			}
		}

		// An empty bundle id disables the button at half opacity and shows the unavailable
		// message, so it cannot start a purchase.
		if (!emptyBundleId) {
			btnMainPurchase.setText(content);
			btnMainPurchase.setEnabled(true);
			btnMainPurchase.setAlpha(1.0f);
		} else {
			btnMainPurchase.setText(getString(R.string.msg_purchase_unavailable));
			btnMainPurchase.setEnabled(false);
			btnMainPurchase.setAlpha(0.5f);
		}

		String strTitle = null;
		if (purchaseInfo != null) {

			// The subtitle is preferred for the heading. The description view falls back to this
			// heading when the product description is empty.
			strTitle = StringUtil.isNullOrEmpty(purchaseInfo.getSubtitle()) ? purchaseInfo.getTitle() : purchaseInfo.getSubtitle();

			// Reuses the local content variable, so the button text chosen above is no longer held
			// here.
			content = purchaseInfo.getDescription();
		} else {
			content = null;

			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
				strTitle = getIntent().getExtras().getString("title");
			}

		}

		txtTitle.setText(strTitle);
		txtDescription.setText(StringUtil.isNullOrEmpty(content) ? strTitle : content);

		// Unconfirmed users go to email verification instead of buying. Confirmed users still get
		// a toast if the bundle id is empty.
		btnMainPurchase.setOnClickListener(v -> {
			if(!CacheManager.getEmailConfirmationFlag(ProductPurchaseActivity.this)){
				Intent intent = new Intent(ProductPurchaseActivity.this, EmailVerificationActivity.class);
				if (emailConfirmationLauncher != null){
					emailConfirmationLauncher.launch(intent);
				}
				else{
					// Fails loudly if onCreate did not register the launcher, rather than silently
					// ignoring the tap.
					throw new IllegalStateException("Email confirmation launcher not initialized");
				}
				overridePendingTransition(R.anim.enter, R.anim.exit);
			}
			else{
				if(StringUtil.isNullOrEmpty(purchaseInfo.getBundleId())){
					Toast.makeText(ProductPurchaseActivity.this, R.string.msg_purchase_unavailable, Toast.LENGTH_SHORT).show();
				}
				else{
					launchPurchaseFlow();
				}
			}
		});

		// The gift button opens a separate screen and takes nothing from purchaseInfo.
		btnBuyAsGift.setOnClickListener(v -> {
			Intent intent = new Intent(ProductPurchaseActivity.this, GiftPurchaseForFriendActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter, R.anim.exit);
		});
	}
	/**
	 * Calls consumePurchase with the current bundle id and returns true so the long click counts
	 * as handled.
	 */
	private boolean onPurchaseLongClick(View v){
		consumePurchase(purchaseInfo.getBundleId());
		return true;
	}
	public void validateReceiptRequest(Receipt purchaseReceipt) {
		// Stored before sending, so the retry button can repeat this exact request.
		serverPurchaseReceipt = purchaseReceipt;
		showProgressDialogWithCustomizedMsg(getString(R.string.msg_validating_receipt));
		ReceiptValidationRequest request = new ReceiptValidationRequest(this, purchaseReceipt);
		request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
		// Passes no cache key and uses the app's retry policy. The listener runs on completion and
		// always dismisses the progress dialog first.
		getSpiceManager(this).execute(request, null, -1L, new ReceiptValidationRequestListener());
	}



	public void consumePurchase(String inAppBundleId) {

		// Looks the id up among subscription items only. When nothing is found it just logs, with
		// no message shown to the user.
		SubscriptionPlanItem subscriptionPlanItem = StoreClientHelper.getInstance().getSpecificSubscriptionItem(inAppBundleId);
		if (subscriptionPlanItem != null) {
			StoreClientHelper.getInstance().launchBillingFlow(this, subscriptionPlanItem, "PRODUCTPURCHASEACTIVITY");
		} else {
			Log.i("TAG", "empty");
		}
	}

	private void launchPurchaseFlow() {
		// The tap is tracked before branching, so both subscription and managed purchases are
		// reported.
		trackPurchaseActionEvent(PurchaseLogEventType.TAP_BUY_BUTTON, null);
		if (purchaseInfo.isSubscriptionType()) {// subscription purchase
			launchSubscriptionPurchaseScreen(purchaseInfo.getBundleId());
		} else// managed product purchase
		{
			launchManagedProductPurchaseScreen(purchaseInfo.getBundleId());
		}
	}

	private class ReceiptValidationRequestListener implements RequestListener<ValidateReceiptResponse> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A network or request failure counts as a purchase failure in analytics and offers a
			// retry.
			dismissProgressDialog();
			trackPurchaseActionEvent(PurchaseLogEventType.PURCHASE_FAILURE, null);
			receiptValidationFailureDialog.show();
		}

		@Override
		public void onRequestSuccess(ValidateReceiptResponse validateReceiptResponse) {
			dismissProgressDialog();
			// Success requires a non-empty status equal to VALIDATE_RECEIPT, ignoring case. For
			// example, validate_receipt passes, while a null response or any other status shows
			// the retry dialog without a failure event.
			if (validateReceiptResponse != null && !StringUtil.isNullOrEmpty(validateReceiptResponse.getValidateStatus()) &&
					validateReceiptResponse.getValidateStatus().equalsIgnoreCase("VALIDATE_RECEIPT")) {

				//validation success
				if (purchaseInfo.isSubscriptionType()) {
					// The dialog type depends on whether the product is a subscription. Both use
					// the normal-purchase variant.
					DialogHelper.getInstance().showDialog(DialogHelper.TYPE.PURCHASE_SUBSCRIPTION_SUCCESS, ProductPurchaseActivity.this, purchaseInfo,
							DialogSubscriptionPurchaseSuccess.DialogType.NORMAL_PURCHASE);
				} else {
					DialogHelper.getInstance().showDialog(DialogHelper.TYPE.PURCHASE_NON_SUBSCRIPTION_SUCCESS, ProductPurchaseActivity.this, purchaseInfo,
							DialogSubscriptionPurchaseSuccess.DialogType.NORMAL_PURCHASE);
				}

				// Only a real expiry date refreshes the cache. An empty date or a single "-" skips
				// both the cache update and the side-menu refresh.
				if (!StringUtil.isNullOrEmpty(validateReceiptResponse.getExpireDate()) && !(validateReceiptResponse.getExpireDate().equals("-"))) {
					CacheManager.updateLocallyCachedSubscriptionStatus(ProductPurchaseActivity.this, validateReceiptResponse);
					User loginUser = CacheManager.getCachedLoginUser(ProductPurchaseActivity.this);
					TextView sidePannelPlanExpiryTextView = DataController.getInstance().getSideMenuPlanDesc();
					if (sidePannelPlanExpiryTextView != null) {
						// Reads the user from the cache just updated, so the side menu shows the
						// new expiry date. Side-menu views come from DataController and may be
						// null if the menu was never built.
						sidePannelPlanExpiryTextView.setText(StringUtil.removeLeadingWhitespace(loginUser.getSubsDescriptiveFormattedExpiryDate(ProductPurchaseActivity.this)));
					}

					String imageFileName = AppUtil.getSideMenuCoverImageResource(ProductPurchaseActivity.this);
					// The cover image resource is chosen after the cache update, and only a
					// positive id is loaded.
					int resId = AppUtil.getResourseId(imageFileName, "drawable", getPackageName(), ProductPurchaseActivity.this);
					if (resId > 0) {
						ImageView sidePanelCoverPhotoImageView = DataController.getInstance().getSideMenuCoverPhotoImageView();
						if (sidePanelCoverPhotoImageView != null) {
							Picasso.get().load(resId).fit().centerCrop().into(sidePanelCoverPhotoImageView);
						}
					}
				}

				// The success event is tracked even when the expiry-date refresh was skipped.
				trackPurchaseActionEvent(PurchaseLogEventType.PURCHASE_SUCCESS, null);
				// Exact string match against the bundle id resources. Any other product sends no
				// custom dimension.
				if(purchaseInfo.getBundleId().equals(getString(R.string.product_monthly_bundle_id))){
					((DVOApplication)getApplicationContext()).sendCustomDimension(getString(R.string.product_subscription_monthly_id));
				}
				else if(purchaseInfo.getBundleId().equals(getString(R.string.product_annaul_bundle_id))){
					((DVOApplication)getApplicationContext()).sendCustomDimension(getString(R.string.product_subscription_annual_id));
				}
			} else {
				receiptValidationFailureDialog.show();
			}
		}

	}






	@Override
	protected boolean onBackPressedHandled() {
		// Always returns RESULT_OK to the caller, whether or not anything was bought, then
		// finishes with the back animation.
		setResult(RESULT_OK);
		finishWithBackAnimation();
		return true;
	}
}
