/*
 * Binds a grid of items from one of two sources: a list of shop products or an array of
 * collections, whichever the chosen constructor supplies. getView inflates or reuses a row, then
 * fills in the name, thumbnail and purchase state, and attaches tap handlers for the current item.
 * Each handler builds a PurchaseInfo and stores it as the selected product in the DataController
 * singleton before starting the next screen, so the screen that opens finds its details there. The
 * context is cast to BaseActivity for launches and transitions, so the adapter must be created
 * with such an activity.
 */
package com.braravia.dvo.viewmodels.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.AssetUtils;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.widget.RobotoCondensedTextView;
import com.braravia.dvo.viewmodels.model.Collection;
import com.braravia.dvo.viewmodels.model.ProductInfo;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.DevotionListingActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.braravia.dvo.views.activity.SeriesUnderCollectionActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionAdapter extends BaseAdapter {
    /**
     * Only a case-insensitive match of a track string against this value counts as purchased;
     * null, empty or any other text means not purchased.
     */
    private static final String PRODUCT_STATE_PURCHASED = "true";

    /**
     * Exactly one of these two sources is set, by whichever constructor is called, and the other
     * stays null; every method checks the product list first, so it decides the mode whenever it
     * is non-null.
     */
    private Collection[] collections;
    private List<ProductInfo> collectionProductListing;
    /**
     * Used to inflate rows, read string resources, reach the application object for analytics and
     * start activities.
     */
    private final Context context;

    public CollectionAdapter(Context context, Collection[] collections) {
        this.context = context;
        this.collections = collections;
    }

    public CollectionAdapter(Context context, List<ProductInfo> collectionProductListing) {
        this.context = context;
        this.collectionProductListing = collectionProductListing;
    }

    @Override
    public int getCount() {
        // For example, an adapter built from a list of 4 products reports 4 rows, and one built
        // from a null collection array reports 0.
        if (collectionProductListing != null)
            return collectionProductListing.size();
        return collections != null ? collections.length : 0;
    }

    @Override
    public Object getItem(int position) {
        if (collectionProductListing != null)
            return collectionProductListing.get(position);
        // Position is not range-checked here; an index outside the list or array throws.
        return collections != null ? collections[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated once and its child views are cached in a ViewHolder stored as the
        // tag; a recycled row reuses those lookups and is fully rebound below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_list_grid_item, parent, false);
            viewHolder.gridViewItemName = (TextView) convertView.findViewById(R.id.txt_gift_inventory_name);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_gift_inventory_grid_view);
            viewHolder.imagePurchaseStateTick = (ImageView) convertView.findViewById(R.id.image_purchase_state_tick);
            viewHolder.imagePurchaseState = (ImageView) convertView.findViewById(R.id.img_purchase_state);
            viewHolder.layoutPurchaseState = (LinearLayout) convertView.findViewById(R.id.layout_purchase_state);
            viewHolder.priceTag = (RobotoCondensedTextView) convertView.findViewById(R.id.txt_product_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (collectionProductListing != null) {
            ProductInfo pInfo = collectionProductListing.get(position);
            if (pInfo != null) {
                // Names longer than 25 characters are cut to 25 and get "..." appended: a
                // 30-character name shows its first 25 characters plus "...", while a name of
                // exactly 25 characters shows unchanged.
                String productName = pInfo.getName().substring(0, Math.min(pInfo.getName().length(), 25));
                viewHolder.gridViewItemName.setText(productName + (pInfo.getName().length() <= 25 ? "" : "..."));
                // A bundled drawable name takes priority over the thumbnail URL. A name that
                // resolves to no resource loads the default image.
                if (pInfo.getImageResourceName() != null) {
                    int drawableResourceId = AssetUtils.loadResourceIdBasedOnDrawableName(context, pInfo.getImageResourceName());
                    if (drawableResourceId > 0) {
                        Picasso.get().load(drawableResourceId).fit().centerCrop().placeholder(R.drawable.img_thumb_default).into(viewHolder.imageView);
                    } else {
                        Picasso.get().load(R.drawable.img_thumb_default).fit().centerCrop().into(viewHolder.imageView);
                    }
                } else {
                    // With no bundled drawable name the remote thumbnail URL is used, showing the
                    // default drawable while it loads; a null or empty URL loads the default
                    // drawable directly.
                    if (!StringUtil.isNullOrEmpty(pInfo.getThumbnailUrl())) {
                        Picasso.get().load(pInfo.getThumbnailUrl()).fit().centerCrop().placeholder(R.drawable.img_thumb_default).into(viewHolder.imageView);
                    } else {
                        Picasso.get().load(R.drawable.img_thumb_default).fit().centerCrop().into(viewHolder.imageView);
                    }
                }
                // A purchased product shows the purchase-state layout and tick and hides the
                // price; an unpurchased one hides both and shows the price with a "US$" prefix.
                boolean isPurchased = !StringUtil.isNullOrEmpty(pInfo.getTrack()) && pInfo.getTrack().equalsIgnoreCase(PRODUCT_STATE_PURCHASED);
                viewHolder.layoutPurchaseState.setVisibility(isPurchased ? View.VISIBLE : View.GONE);
                viewHolder.imagePurchaseStateTick.setVisibility(isPurchased ? View.VISIBLE : View.GONE);
                viewHolder.priceTag.setVisibility(isPurchased ? View.GONE : View.VISIBLE);
                viewHolder.priceTag.setText("US$" + pInfo.getPrice());
                // The listener is set again on every bind, so a recycled row opens the product it
                // now shows; products always open the shop purchase overview as a non-subscription
                // purchase.
                convertView.setOnClickListener(v -> startProductPurchaseOverviewActivity(pInfo, false));
            }
        } else {
            // Collection mode reads each collection's product bundle for purchase state and
            // purchase details, so every collection shown needs a non-null bundle.
            Collection collection = collections[position];
            if (collection != null) {
                String name = collection.getName().substring(0, Math.min(collection.getName().length(), 25));
                viewHolder.gridViewItemName.setText(name + (collection.getName().length() <= 25 ? "" : "..."));
                if (!StringUtil.isNullOrEmpty(collection.getImagePath())) {
                    Picasso.get().load(collection.getImagePath()).fit().centerCrop().placeholder(R.drawable.img_thumb_default).into(viewHolder.imageView);
                } else {
                    Picasso.get().load(R.drawable.img_thumb_default).fit().centerCrop().into(viewHolder.imageView);
                }
                // Visibility here is the reverse of product mode: the buy image and layout appear
                // only for collections that are not purchased.
                boolean isPurchased = !StringUtil.isNullOrEmpty(collection.getProductBundle().getTrack()) && collection.getProductBundle().getTrack().equalsIgnoreCase(PRODUCT_STATE_PURCHASED);
                // This PurchaseInfo is built on every bind and captured by both listeners below,
                // so a tap on the buy control or on the cell publishes the details of this
                // collection.
                PurchaseInfo purchaseInfo = new PurchaseInfo();
                purchaseInfo.setTitle(collection.getName());
                purchaseInfo.setDescription(collection.getProductBundle().getDescription3());
                purchaseInfo.setSubtitle(collection.getProductBundle().getDescription2());
                purchaseInfo.setBundleId(collection.getProductBundle().getBundleName());
                purchaseInfo.setPrice(String.valueOf(collection.getProductBundle().getPrice()));
                purchaseInfo.setImageUrl(collection.getImagePath());
                purchaseInfo.setIsSubscriptionType(false);
                viewHolder.imagePurchaseState.setVisibility(isPurchased ? View.GONE : View.VISIBLE);
                viewHolder.layoutPurchaseState.setVisibility(isPurchased ? View.GONE : View.VISIBLE);
                // The buy control opens the purchase overview with the collection purchase type;
                // the product type is set only at tap time, just before the info is stored in
                // DataController and the screen is launched.
                viewHolder.layoutPurchaseState.setOnClickListener(v -> {
                    ((DVOApplication) context.getApplicationContext()).trackEvent(Constant.CATEGORY_BROWSE_COLLECTIONS, Constant.BROWSE_COLLECTION_GO_TO_DESC, collection.getName());
                    Intent purchaseOverViewIntent = new Intent(context, ProductPurchaseActivity.class);
                    purchaseOverViewIntent.putExtra(context.getString(R.string.bundle_key_purchase_type), context.getString(R.string.bundle_value_collection));
                    purchaseInfo.setProductType(context.getString(R.string.product_collection_id));
                    DataController.getInstance().setSelectedPurchaseableProduct(purchaseInfo);
                    ((BaseActivity) context).launchProductPurchaseInfo(purchaseOverViewIntent);
                });
                // The free-trial collection opens the devotion listing directly and passes its id
                // as series_id. Every other collection opens its series screen.
                convertView.setOnClickListener(v -> {
                    if (collection.getId() == DataController.FREE_TRIALS_COLLECTION) {
                        ((DVOApplication) context.getApplicationContext()).trackEvent(Constant.CATEGORY_BROWSE_COLLECTIONS, Constant.BROWSE_COLLECTION_VIEW_FREE_TRIAL, collection.getName());
                        Intent devotionListingIntent = new Intent(context, DevotionListingActivity.class);
                        PurchaseInfo freeTrialCollectionPurchaseInfo = new PurchaseInfo();
                        freeTrialCollectionPurchaseInfo.setTitle(collection.getName());
                        // The free-trial selection carries only a title, and it replaces any
                        // product selected earlier in DataController.
                        DataController.getInstance().setSelectedPurchaseableProduct(freeTrialCollectionPurchaseInfo);
                        devotionListingIntent.putExtra("series_id", DataController.FREE_TRIALS_COLLECTION);
                        devotionListingIntent.putExtra("devotion_title", collection.getName());
                        context.startActivity(devotionListingIntent);
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("Collection", collection.getName());
                        ((DVOApplication) context.getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_BROWSE_COLLECTIONS, Constant.BROWSE_COLLECTION_VIEW, collection.getName(), params);
                        // Other collections store the full purchase info built above, then open
                        // the series screen with the collection id and title passed as extras.
                        DataController.getInstance().setSelectedPurchaseableProduct(purchaseInfo);
                        Intent purchaseInfoIntent = new Intent(context, SeriesUnderCollectionActivity.class);
                        purchaseInfoIntent.putExtra("collection_id", collection.getId());
                        purchaseInfoIntent.putExtra("collection_title", collection.getName());
                        ((BaseActivity) context).launchProductPurchaseInfo(purchaseInfoIntent);
                    }
                    ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                });
            }
        }
        return convertView;
    }

    /**
     * Copies a product's details into a new PurchaseInfo. The name is used as the title, or the
     * description if the name is null or empty. A price of zero or less becomes "0.00". The image
     * resource name and thumbnail URL are both passed on. The info is stored in DataController
     * before the purchase overview is launched. The intent itself carries only the shop purchase
     * type.
     */
    public void startProductPurchaseOverviewActivity(ProductInfo pInfo, boolean isSubscriptionType) {
        Intent purchaseOverViewIntent = new Intent(context, ProductPurchaseActivity.class);
        purchaseOverViewIntent.putExtra(context.getString(R.string.bundle_key_purchase_type), context.getString(R.string.bundle_value_shop));
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setTitle(!StringUtil.isNullOrEmpty(pInfo.getName()) ? pInfo.getName() : pInfo.getDescription());
        purchaseInfo.setDescription(pInfo.getDescription3());
        purchaseInfo.setSubtitle(pInfo.getDescription2());
        purchaseInfo.setBundleId(pInfo.getBundleName());
        purchaseInfo.setPrice(pInfo.getPrice() > 0 ? String.valueOf(pInfo.getPrice()) : "0.00");
        purchaseInfo.setImageResourceName(pInfo.getImageResourceName());
        purchaseInfo.setImageUrl(pInfo.getThumbnailUrl());
        purchaseInfo.setIsSubscriptionType(isSubscriptionType);
        purchaseInfo.setProductType(pInfo.getProductType());
        DataController.getInstance().setSelectedPurchaseableProduct(purchaseInfo);
        ((BaseActivity)context).launchProductPurchaseInfo(purchaseOverViewIntent);
        ((BaseActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Caches the child views of one inflated grid cell; it is stored as that cell's tag so
     * recycled cells skip the view lookups.
     */
    static class ViewHolder {
        private TextView gridViewItemName;
        private ImageView imageView;
        private ImageView imagePurchaseState;
        private ImageView imagePurchaseStateTick;
        private LinearLayout layoutPurchaseState;
        private RobotoCondensedTextView priceTag;
    }
}
