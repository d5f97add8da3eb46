/*
 * Binds a list of ProductInfo entries into product_list_row views for a list, and routes a row tap
 * to the matching purchase or listing screen. getView inflates a row once and keeps its child
 * views in a ViewHolder on the view's tag, then sets the text, the image, the subscribe button and
 * the annual-save strip on every call. Taps log an analytics event through DVOApplication and then
 * branch on the lowercased product type. Before some screens open, the chosen data is placed in
 * the DataController singleton for them to read. The context is cast to BaseActivity, and to
 * DashboardMainActivity for the subscribe action, so it must be such an activity.
 */
package com.braravia.dvo.viewmodels.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.AssetUtils;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.ProductInfo;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.CollectionListingActivity;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.EmailVerificationActivity;
import com.braravia.dvo.views.activity.HalfYearArchiveListingActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.braravia.dvo.views.activity.PurchaseShopifyActivity;
import com.braravia.dvo.views.fragment.base.ProductListFragment;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class ProductAdapter extends BaseAdapter {

    /**
     * Used for inflation, string lookups and activity casts, so it must be an activity extending
     * BaseActivity.
     */
    private final Context context;
    /**
     * Kept as given; a null list makes getCount return 0.
     */
    private final List<ProductInfo> productList;
    /**
     * Receives the email-verification launch when the subscribe button is tapped before the email
     * is confirmed.
     */
    private final ProductListFragment productListFragment;

    public ProductAdapter(Context context, ProductListFragment productListFragment, List<ProductInfo> productList) {
        this.productListFragment = productListFragment;
        this.context = context;
        this.productList = productList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not called for it.
        return (productList != null ? productList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (productList != null ? productList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows skip inflation and take their holder from the tag. For that reason each
        // visible state below is set both ways on every bind, so a reused row does not keep
        // another product's button or strip.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_list_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.annualSaveLinearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_save_anual);
            viewHolder.productDisplayImageView = (ImageView) convertView.findViewById(R.id.img_purchase_bg);
            viewHolder.productTitleTextView = (TextView) convertView.findViewById(R.id.txt_purchase_item_title);
            viewHolder.productDescTextView = (TextView) convertView.findViewById(R.id.txt_purchase_item_desc);
            viewHolder.productSubscribeBtn = (Button) convertView.findViewById(R.id.btnSubscribe);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry returns the row without binding it or setting a click listener.
        final ProductInfo item = productList.get(position);
        if (item != null) {
            viewHolder.productTitleTextView.setText(!StringUtil.isNullOrEmpty(item.getName()) ? item.getName() : "");
            // An empty or null description falls back to the name, so a product named "Gift" with
            // no description shows "Gift" on both lines.
            viewHolder.productDescTextView.setText(!StringUtil.isNullOrEmpty(item.getDescription()) ? item.getDescription() : item.getName());
            // A drawable name, when present, wins over the thumbnail URL, even if the name
            // resolves to no resource.
            if (item.getImageResourceName() != null) {
                int imgResID = AssetUtils.loadResourceIdBasedOnDrawableName(context, item.getImageResourceName());
                // Only a positive resource id is loaded; any other clears the image, as in a new row.
                if (imgResID > 0) {
                    Picasso.get()
                            .load(imgResID)
                            .fit()
                            .centerCrop()
                            .into(viewHolder.productDisplayImageView);
                } else {
                    // Cancelling stops an earlier load still pending for this recycled ImageView
                    // from filling it after the row is cleared.
                    Picasso.get().cancelRequest(viewHolder.productDisplayImageView);
                    viewHolder.productDisplayImageView.setImageDrawable(null);
                }
            } else {
                // Used only when no drawable name is set; fit and centerCrop scale the image to
                // the view's bounds.
                Picasso.get()
                        .load(item.getThumbnailUrl())
                        .fit()
                        .centerCrop()
                        .into(viewHolder.productDisplayImageView);
            }
            // getName() may be null here. The subscribe button appears only on the monthly plan
            // row, and only while the cached active-user value is empty or the literal string
            // "null" or "false".
            if (context.getString(R.string.product_monthly_plan_title).equals(item.getName())
                    && (StringUtil.isNullOrEmpty(CacheManager.getCachedLoginUser(context).getActiveUser())
                    || CacheManager.getCachedLoginUser(context).getActiveUser().equals("null")
                    || CacheManager.getCachedLoginUser(context).getActiveUser().equals("false"))) {
                viewHolder.productSubscribeBtn.setVisibility(View.VISIBLE);
                // The listener is set again on every bind so that it captures this row's item.
                viewHolder.productSubscribeBtn.setOnClickListener((View view) -> {
                    // An unconfirmed email sends the user to verification through the fragment and
                    // ends the tap before any purchase starts.
                    if (!CacheManager.getEmailConfirmationFlag(context)) {
                        Intent intent = new Intent(productListFragment.getContext(), EmailVerificationActivity.class);
                        productListFragment.launchEmailVerification(intent);
                        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        return;
                    }
                    ((DashboardMainActivity) context).launchSubscriptionPurchaseScreen(productListFragment, item.getBundleName());
                });
            } else {
                viewHolder.productSubscribeBtn.setVisibility(View.GONE);
            }
            // The strip shows only when the name equals the annual plan title string exactly.
            if (context.getString(R.string.product_annual_plan_title).equals(item.getName())) {
                viewHolder.annualSaveLinearLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.annualSaveLinearLayout.setVisibility(View.GONE);
            }
            // The analytics event is sent before navigating. Types are lowercased in a fixed locale
            // before comparison, so the resource ids must be lowercase to match. A type that
            // matches no branch only logs the event.
            convertView.setOnClickListener((View view) -> {
                // Shopify rows log the fixed shop-list label. All other rows log their description
                // in both the event text and its label.
                if (item.getProductType().toLowerCase(Locale.US).equals(context.getString(R.string.product_shopify_id))) {
                    ((DVOApplication) context.getApplicationContext()).trackEvent(Constant.CATEGORY_SHOP,
                            String.format(Constant.SHOP_PRODUCT_VIEW, Constant.SHOP_SHOPIFY_LIST),
                            Constant.SHOP_SHOPIFY_LIST);
                } else {
                    ((DVOApplication) context.getApplicationContext()).trackEvent(Constant.CATEGORY_SHOP,
                            String.format(Constant.SHOP_PRODUCT_VIEW, item.getDescription()), item.getDescription());
                }
                if (item.getProductType().toLowerCase(Locale.US).equals(context.getString(R.string.product_half_year_archive_id))) {
                    // The mapping must be stored before the listing activity starts so that the
                    // new screen can read it from DataController.
                    DataController.getInstance().setHalfYearArchiveMapping(item.getHalfYearArchiveMapping());
                    startHalfYearArchiveListingActivity();
                } else if (item.getProductType().toLowerCase(Locale.US).equals(context.getString(R.string.product_collection_id))) {
                    // A single collection opens the purchase overview as a non-subscription
                    // product.
                    startProductPurchaseOverviewActivity(item, false);
                } else if (item.getProductType().toLowerCase(Locale.US).equals(context.getString(R.string.product_subscription_monthly_id))
                        || item.getProductType().toLowerCase(Locale.US).equals(context.getString(R.string.product_subscription_annual_id))
                        || item.getProductType().toLowerCase(Locale.US).equals(context.getString(R.string.product_subscription_week_id))) {
                    // Monthly, annual and weekly types all open the same overview, marked as a
                    // subscription.
                    startProductPurchaseOverviewActivity(item, true);
                } else if (item.getProductType().toLowerCase(Locale.US).equals(context.getString(R.string.product_collection_master_id))) {
                    startCollectionListingActivity();
                } else if (item.getProductType().toLowerCase(Locale.US).equals(context.getString(R.string.product_shopify_id))) {
                    startPurchaseShopifyActivity();
                }
            });
        }
        return convertView;
    }

    /**
     * Opens the half-year archive list through BaseActivity's launcher with no extras, using the
     * mapping placed in DataController just before.
     */
    private void startHalfYearArchiveListingActivity() {
        Intent intent = new Intent(context, HalfYearArchiveListingActivity.class);
        ((BaseActivity) context).launchProductPurchaseInfo(intent);
        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Opens the collection list through BaseActivity's launcher with no extras.
     */
    private void startCollectionListingActivity() {
        Intent intent = new Intent(context, CollectionListingActivity.class);
        ((BaseActivity) context).launchProductPurchaseInfo(intent);
        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Fills a PurchaseInfo from the item and stores it as DataController's selected product before
     * the launch, so the purchase screen reads the product from there. The intent itself carries
     * only the purchase-type extra.
     */
    public void startProductPurchaseOverviewActivity(final ProductInfo item, boolean isSubscription) {
        Intent intent = new Intent(context, ProductPurchaseActivity.class);
        intent.putExtra(context.getString(R.string.bundle_key_purchase_type), context.getString(R.string.bundle_value_shop));
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        // An empty or null name falls back to the description for the title.
        purchaseInfo.setTitle((!StringUtil.isNullOrEmpty(item.getName()) ? item.getName() : item.getDescription()));
        purchaseInfo.setSubtitle(item.getDescription2());
        purchaseInfo.setDescription(item.getDescription3());
        purchaseInfo.setBundleId(item.getBundleName());
        // A price of zero or below becomes the literal "0.00"; a positive price is converted with
        // String.valueOf unchanged.
        purchaseInfo.setPrice(item.getPrice() > 0 ? String.valueOf(item.getPrice()) : "0.00");
        purchaseInfo.setImageResourceName(item.getImageResourceName());
        purchaseInfo.setImageUrl(item.getThumbnailUrl());
        purchaseInfo.setIsSubscriptionType(isSubscription);
        purchaseInfo.setProductType(item.getProductType());
        DataController.getInstance().setSelectedPurchaseableProduct(purchaseInfo);
        ((BaseActivity) context).launchProductPurchaseInfo(intent);
        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Starts the activity directly on the context rather than through launchProductPurchaseInfo.
     */
    private void startPurchaseShopifyActivity() {
        Intent intent = new Intent(context, PurchaseShopifyActivity.class);
        context.startActivity(intent);
        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Caches a row's child views so recycled rows avoid repeated findViewById lookups.
     */
    static class ViewHolder {

        private ImageView productDisplayImageView;
        private TextView productTitleTextView;
        private TextView productDescTextView;
        private LinearLayout annualSaveLinearLayout;
        private Button productSubscribeBtn;
    }
}
