/*
 * Binds a list of ProductInfo items to grid cells that show a name, a thumbnail and either a price
 * or a purchased tick, and routes taps to a purchase screen. getView recycles cells through a
 * ViewHolder kept in the view tag. It decides the purchased state from the product's track value
 * and attaches click handlers that either call goProductPurchaseScreen or show a toast.
 * goProductPurchaseScreen packs the product into a PurchaseInfo, stores it in the DataController
 * singleton and asks the hosting HalfYearArchiveListingActivity to launch the purchase screen. The
 * constructor's context must therefore be that activity.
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
import android.widget.Toast;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.ProductInfo;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.HalfYearArchiveListingActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HalfYearArchiveListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProductInfo> halfYearArchiveProductList;
    private final String TAG = HalfYearArchiveListAdapter.class.getSimpleName();
    /**
     * Compared with a product's track value ignoring case, so "TRUE" and "true" both count as
     * purchased.
     */
    private static final String PRODUCT_STATE_PURCHASED = "true";

    public HalfYearArchiveListAdapter(Context context, List<ProductInfo> halfYearArchiveProductList) {
        this.context = context;
        this.halfYearArchiveProductList = halfYearArchiveProductList;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so the grid renders empty instead of asking for
        // positions.
        return halfYearArchiveProductList != null ? halfYearArchiveProductList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        // With a null list every position yields null.
        if (halfYearArchiveProductList != null) {
            object = halfYearArchiveProductList.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean purchaseState;
        final ViewHolder viewHolder;

        // A new cell is inflated and its child views are looked up once. Recycled cells reuse the
        // ViewHolder stored in their tag, which skips repeated findViewById calls.
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.product_list_grid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.txt_gift_inventory_name);
            viewHolder.displayImageView = (ImageView) convertView.findViewById(R.id.image_gift_inventory_grid_view);
            viewHolder.purchaseStateImageView = (ImageView) convertView.findViewById(R.id.img_purchase_state);
            viewHolder.purchaseStateLayout = (LinearLayout) convertView.findViewById(R.id.layout_purchase_state);
            viewHolder.productPriceTextView = (TextView) convertView.findViewById(R.id.txt_product_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ProductInfo productInfo = halfYearArchiveProductList.get(position);
        if (productInfo != null) {
            // A product is purchased only when track is non-empty and equals "true" ignoring case.
            // A null, empty or any other value shows the price instead.
            purchaseState = !StringUtil.isNullOrEmpty(productInfo.getTrack()) && productInfo.getTrack().equalsIgnoreCase(PRODUCT_STATE_PURCHASED);
            viewHolder.nameTextView.setText(productInfo.getName());
            // The price is inserted as-is after the prefix, so a price of 4.99 renders as
            // "US$4.99".
            final String price = String.format("US$%1$s", productInfo.getPrice());
            // Both branches set the visibility of every affected view, because a recycled cell may
            // still show the other state from an earlier product.
            if (purchaseState) {
                viewHolder.purchaseStateLayout.setVisibility(View.VISIBLE);
                viewHolder.purchaseStateImageView.setVisibility(View.VISIBLE);
                viewHolder.purchaseStateImageView.setImageResource(R.drawable.img_icon_tick);
                viewHolder.productPriceTextView.setVisibility(View.GONE);
            } else {
                viewHolder.purchaseStateLayout.setVisibility(View.GONE);
                viewHolder.purchaseStateImageView.setVisibility(View.GONE);
                viewHolder.productPriceTextView.setText(price);
                viewHolder.productPriceTextView.setVisibility(View.VISIBLE);
            }
            final Picasso picasso = Picasso.get();
            // fit() waits until the ImageView has its size and scales to it, and centerCrop fills
            // that size by cropping. The placeholder shows until the thumbnail arrives.
            picasso.load(productInfo.getThumbnailUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_thumb_default)
                    .into(viewHolder.displayImageView);

            final boolean finalPurchaseState = purchaseState;
            // The purchase-state area and the whole cell behave the same: unpurchased products
            // open the purchase flow, and purchased ones only show a toast.
            viewHolder.purchaseStateLayout.setOnClickListener(v -> {
                if (!finalPurchaseState)
                    goProductPurchaseScreen(productInfo);
                else
                    Toast.makeText(context, R.string.msg_archive_purchased, Toast.LENGTH_SHORT).show();
            });
            convertView.setOnClickListener(v -> {
                if (!finalPurchaseState)
                    goProductPurchaseScreen(productInfo);
                else
                    Toast.makeText(context, R.string.msg_archive_purchased, Toast.LENGTH_SHORT).show();
            });
        }

        return convertView;
    }

    private void goProductPurchaseScreen(ProductInfo productInfo) {
        // Builds the purchase details from the product with the subscription flag fixed to false
        // and the price turned into a string by String.valueOf.
        final PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setTitle(productInfo.getName());
        purchaseInfo.setSubtitle(productInfo.getDescription2());
        purchaseInfo.setDescription(productInfo.getDescription3());
        purchaseInfo.setBundleId(productInfo.getBundleName());
        purchaseInfo.setPrice(String.valueOf(productInfo.getPrice()));
        purchaseInfo.setIsSubscriptionType(false);
        purchaseInfo.setImageUrl(productInfo.getThumbnailUrl());

        final Intent intent = new Intent(context, ProductPurchaseActivity.class);
        // The product reaches the next screen through the DataController singleton rather than as
        // intent extras, so it is stored before the launch.
        DataController.getInstance().setSelectedPurchaseableProduct(purchaseInfo);
        // The cast throws ClassCastException if the adapter was created with any other context.
        HalfYearArchiveListingActivity halfYearArchiveListingActivity = (HalfYearArchiveListingActivity) context;
        halfYearArchiveListingActivity.launchHalfYearArchivePurchase(intent);
        // Custom enter and exit animations replace the default activity transition.
        halfYearArchiveListingActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Holds one cell's child views so that rebinding a recycled cell needs no lookups.
     */
    private static class ViewHolder {
        private TextView nameTextView;
        private ImageView displayImageView;
        private ImageView purchaseStateImageView;
        private LinearLayout purchaseStateLayout;
        private TextView productPriceTextView;

    }
}
