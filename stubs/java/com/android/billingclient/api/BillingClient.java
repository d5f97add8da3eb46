/*
 * Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing 8.0.0), with only
 * the members that the app calls. No Play billing service exists here, so this client connects at
 * once, answers product-detail queries from the class-path file billing/products.json, holds no
 * purchases, and ends every purchase flow unpaid (USER_CANCELED, no purchase) unless a test has
 * set it paid (only test code does: BillingTestControl among the tests). Every answer comes on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** false: every purchase flow ends unpaid. Nothing in the app sets it; only test code does. */
    static boolean paid;

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    /**
     * Answers with the catalogue entries whose id and type match a requested product; requested
     * products missing from the catalogue are left out, as Play leaves out unknown ids.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing/products.json")) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject entry = catalogue.getJSONObject(i);
                    if (product.getProductId().equals(entry.getString("productId"))
                            && product.getProductType().equals(entry.getString("type"))) {
                        found.add(new ProductDetails(entry.toString()));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing/products.json cannot be read", e);
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found)));
    }

    /**
     * The flow "opens" (OK is returned) and its outcome reaches the PurchasesUpdatedListener: the
     * user-cancelled answer without a purchase, or, once a test has set it paid, OK with a
     * purchase of the first product in the flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }

        ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        String token = UUID.randomUUID().toString();
        Purchase purchase;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 18))
                    .put("packageName", context.getPackageName())
                    .put("productId", product.getProductId())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("autoRenewing", ProductType.SUBS.equals(product.getProductType()))
                    .put("acknowledged", false);
            purchase = new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            // No purchase ever becomes pending here.
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
