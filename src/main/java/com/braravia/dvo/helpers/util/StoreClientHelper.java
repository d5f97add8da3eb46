/*
 * Wraps the Play Billing client as one shared instance that loads product details and forwards
 * completed purchases to the purchase screens. initialize builds the client and connects, and once
 * the connection reports OK, two independent asynchronous queries fill the subscription and
 * one-time item lists that the lookup methods search by product id. launchBillingFlow records the
 * calling activity and a routing string before opening checkout, and the purchases-updated
 * listener later uses both to hand a Receipt to BasePurchaseActivity or ProductPurchaseActivity
 * for validation. initialize has to run before launchBillingFlow, because billingClient is only
 * created there, and the item lists stay empty until the queries return.
 */
package com.braravia.dvo.helpers.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.braravia.dvo.viewmodels.model.Receipt;
import com.braravia.dvo.viewmodels.model.SubscriptionPlanItem;
import com.braravia.dvo.views.activity.BasePurchaseActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreClientHelper {
    /**
     * Created in setupBilling, so each call to initialize replaces it with a new, separately
     * connected client.
     */
    private BillingClient billingClient;
    /**
     * Created lazily by getInstance on the first call and then shared by every caller.
     */
    private static StoreClientHelper instance;
    /**
     * Starts as a reference to null, so the purchase listener finds no activity until a flow has
     * been launched; the weak reference lets the activity be collected while checkout is pending.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * Replaced as a whole by setSubscriptionItems when its query succeeds, never changed in place;
     * empty until then.
     */
    private ArrayList<SubscriptionPlanItem> subscriptionItems = new ArrayList<>();
    /**
     * Replaced as a whole by setInAppItems when its query succeeds; empty until then.
     */
    private ArrayList<SubscriptionPlanItem> inAppItems = new ArrayList<>();
    /**
     * Routing string saved by launchBillingFlow and compared by the purchase listener with
     * "BASEPURCHASEACTIVITY" or "PRODUCTPURCHASEACTIVITY" to pick which activity receives the
     * receipt.
     */
    private String constants;

    /**
     * Product ids queried with the INAPP product type once the connection is set up.
     */
    private final ArrayList<String> inAppSkuList = new ArrayList<>(
            Arrays.asList("com.braravia.bibleverses.collection1",
                    "com.braravia.bibleverses.collection2",
                    "com.braravia.bibleverses.collection3",
                    "com.braravia.bibleverses.collection4",
                    "com.braravia.bibleverses.h12013",
                    "com.braravia.bibleverses.h12014",
                    "com.braravia.bibleverses.h12015",
                    "com.braravia.bibleverses.h12016",
                    "com.braravia.bibleverses.h12017",
                    "com.braravia.bibleverses.h12018",
                    "com.braravia.bibleverses.h12019",
                    "com.braravia.bibleverses.h12021",
                    "com.braravia.bibleverses.h22013",
                    "com.braravia.bibleverses.h22014",
                    "com.braravia.bibleverses.h22015",
                    "com.braravia.bibleverses.h22016",
                    "com.braravia.bibleverses.h22017",
                    "com.braravia.bibleverses.h22018",
                    "com.braravia.bibleverses.h22019",
                    "com.braravia.bibleverses.h22021",
                    "com.braravia.bibleverses.y2013",
                    "com.braravia.bibleverses.y2014",
                    "com.braravia.bibleverses.y2015",
                    "com.braravia.bibleverses.y2016",
                    "com.braravia.bibleverses.y2017",
                    "com.braravia.bibleverses.y2018",
                    "com.braravia.bibleverses.y2019",
                    "com.braravia.bibleverses.y_a_2020",
                    "com.braravia.bibleverses.y2021",
                    "com.braravia.bibleverses.h1_a_2020",
                    "com.braravia.bibleverses.h2_a_2020"));

    /**
     * Product ids queried with the SUBS product type; their offers supply the offer token used in
     * launchBillingFlow.
     */
    private final ArrayList<String> subscriptionSkuList = new ArrayList<>(
            Arrays.asList("com.braravia.bibleverses.sub1month",
                    "com.braravia.bibleverses.sub1year"));

    public static StoreClientHelper getInstance() {
        if (instance == null) {
            instance = new StoreClientHelper();
        }

        return instance;
    }

    /**
     * The application context is passed on so the long-lived client holds no reference to an
     * activity.
     */
    public void initialize(Context context) {
        setupBilling(context.getApplicationContext());
    }

    /**
     * Linear search over the loaded subscription items that returns the first id match, or null
     * when nothing matches or the query has not finished yet.
     */
    public SubscriptionPlanItem getSpecificSubscriptionItem(String param) {
        for (SubscriptionPlanItem item : this.subscriptionItems) {
            if (item.getProductDetails().getProductId().equals(param)) {
                return item;
            }
        }
        return null;

    }

    /**
     * Same search over the one-time items, with null on no match or before loading.
     */
    public SubscriptionPlanItem getSpecificInAppItem(String param) {
        for (SubscriptionPlanItem item : this.inAppItems) {
            if (item.getProductDetails().getProductId().equals(param)) {
                return item;
            }
        }
        return null;

    }

    private void setupBilling(Context context) {
        // Runs for every purchase update from the client; only OK results are handled, so user
        // cancellations and errors are ignored without any callback to the activity.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("Billing_Client", "onPurchasesUpdated: OK");
                if (purchases != null && !purchases.isEmpty()) {
                    // Only the last purchase in the delivered list is processed.
                    Purchase userPurchase = purchases.get(purchases.size() - 1);
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(userPurchase.getPurchaseToken())
                                    .build();
                    AcknowledgePurchaseResponseListener acknowledgePurchaseListener =
                            result -> {
                                Log.d("Billing_Client", "Purchase Acknowledged");
                            };
                    // Pending purchases are skipped here; only a PURCHASED state leads to
                    // acknowledgement and a receipt.
                    if (userPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Acknowledgement is asynchronous and its listener only logs, so the
                        // receipt is built and sent whatever the acknowledgement outcome.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseListener);
                        Receipt receipt = new Receipt();
                        receipt.setPackageName(userPurchase.getPackageName());
                        receipt.setPurchaseToken(userPurchase.getPurchaseToken());
                        List<String> products = userPurchase.getProducts();
                        // With no product ids the purchase is still acknowledged, but no receipt
                        // is dispatched.
                        if (!products.isEmpty()) {
                            receipt.setProductId(products.get(0));
                            // The type comes from the renewal flag: an auto-renewing purchase
                            // gives "subs" and anything else gives "inapp".
                            if(userPurchase.isAutoRenewing()) {
                                receipt.setItemType("subs");
                            } else {
                                receipt.setItemType("inapp");
                            }
                            Activity activity = null;

                            if (activityRef != null) {
                                activity = activityRef.get();
                            }

                            // If the activity has been collected, or the routing string does not
                            // fit its type, the receipt is dropped.
                            if (activity != null) {
                                if (constants.equals("BASEPURCHASEACTIVITY") && activity instanceof BasePurchaseActivity) {
                                    ((BasePurchaseActivity) activity).validateReceiptRequest(receipt);
                                } else if (constants.equals("PRODUCTPURCHASEACTIVITY") && activity instanceof ProductPurchaseActivity) {
                                    ((ProductPurchaseActivity) activity).validateReceiptRequest(receipt);
                                    ((ProductPurchaseActivity) activity).iabPurchaseReceipt = userPurchase;
                                }
                            }

                        }

                    }

                }
            }

        };
        // Pending purchases are enabled for one-time products so those purchases can arrive in the
        // PENDING state.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        // The connection is asynchronous, and product queries are issued only from its OK
        // callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("Billing_Client", "onBillingSetupFinished:");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("Billing_Client", "onBillingSetupFinished: Response OK");

                    List<QueryProductDetailsParams.Product> subsList = new ArrayList<>();

                    for (String skuNames : subscriptionSkuList) {
                        subsList.add(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(skuNames)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build());
                    }

                    QueryProductDetailsParams subsQueryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(subsList)
                                    .build();

                    billingClient.queryProductDetailsAsync(subsQueryProductDetailsParams, (billingResult12, list) -> {
                        if (billingResult12.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A failed query leaves the previous subscription list in place.
                            setSubscriptionItems(list.getProductDetailsList());
                        }
                    });

                    // The one-time query is sent right after the subscription query without
                    // waiting for it, so the two can finish in either order.
                    List<QueryProductDetailsParams.Product> inAppList = new ArrayList<>();

                    for (String skuNames : inAppSkuList) {
                        inAppList.add(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(skuNames)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build());
                    }

                    QueryProductDetailsParams inAppQueryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(inAppList)
                                    .build();

                    billingClient.queryProductDetailsAsync(inAppQueryProductDetailsParams, (billingResult1, list) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            setInAppItems(list.getProductDetailsList());
                        }
                    });

                }
            }

            // No reconnection is attempted here; while the client is not ready, launchBillingFlow
            // returns without doing anything.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Wraps each result and sorts ascending by getSubscriptionMonths, so a one-month plan comes
     * before a twelve-month plan whatever order the query returned.
     */
    private void setSubscriptionItems(List<ProductDetails> productDetails) {
        ArrayList<SubscriptionPlanItem> items = new ArrayList<>();

        for (ProductDetails product : productDetails) {
            items.add(new SubscriptionPlanItem(product));
        }

        items.sort(Comparator.comparingInt(SubscriptionPlanItem::getSubscriptionMonths));
        this.subscriptionItems = items;
    }

    /**
     * Keeps the query's order, unsorted.
     */
    private void setInAppItems(List<ProductDetails> productDetails) {
        ArrayList<SubscriptionPlanItem> items = new ArrayList<>();

        for (ProductDetails product : productDetails) {
            items.add(new SubscriptionPlanItem(product));
        }

        this.inAppItems = items;
    }

    /**
     * Returns silently when the client is not ready. The activity and routing string are saved
     * before launching because the purchase result arrives later in the listener, which reads
     * them.
     */
    public void launchBillingFlow(Activity activity, SubscriptionPlanItem item, String constants) {
        if (!billingClient.isReady()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        this.constants = constants;
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(item.getProductDetails());

        // Subscription products need an offer token, and the first offer is always used; one-time
        // products go without one.
        if (BillingClient.ProductType.SUBS.equals(item.getProductDetails().getProductType())
                && item.getProductDetails().getSubscriptionOfferDetails() != null
                && !item.getProductDetails().getSubscriptionOfferDetails().isEmpty()) {
            builder.setOfferToken(item.getProductDetails().getSubscriptionOfferDetails().get(0).getOfferToken());
        }

        // Exactly one product is bought per flow.
        List<BillingFlowParams.ProductDetailsParams> products = Collections.singletonList(
                builder.build());

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(products)
                .build();

        billingClient.launchBillingFlow(activity, flowParams);
    }


}
