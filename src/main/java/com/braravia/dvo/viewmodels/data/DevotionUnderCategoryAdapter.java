/*
 * Backs a list of devotions within a category and shows the same row layout as the month listing.
 * Only a devotion with a product bundle gets its text, image and purchased marker bound.
 * addAllItems appends further devotions and refreshes the list. A tap first checks the bundle's
 * error text. With no error, an analytics event is logged and the tap either opens the content
 * screen or builds a purchase offer. With an error, the not-yet-available dialog shows that text.
 * Every click path casts the context to BaseActivity, and the analytics calls cast its application
 * context to DVOApplication.
 */
package com.braravia.dvo.viewmodels.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.util.DialogHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.util.VolleyHelper;
import com.braravia.dvo.helpers.widget.PurchaseNotYetAvailableDialog;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.ProductBundle;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.DevotionSelectedContentActivity;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that provides devotions under categories.
 */
public class DevotionUnderCategoryAdapter extends BaseAdapter {

    /**
     * Matched ignoring case against the devotion's own track value, not the bundle's.
     */
    private static final String PRODUCT_STATE_PURCHASED = "true";
    private final Context context;
    /**
     * Taken once, at construction, from the VolleyHelper singleton for this context.
     */
    private final ImageLoader imageLoader;
    private final List<Devotion> devotionUnderCategoryList;

    /**
     * Paramterized constructor for the adapter
     *
     * @param context Context of the activity/fragment
     * @param devotionUnderCategoryList List of devotions to be displayed
     */
    public DevotionUnderCategoryAdapter(Context context, List<Devotion> devotionUnderCategoryList) {
        this.context = context;
        this.devotionUnderCategoryList = devotionUnderCategoryList;
        imageLoader = VolleyHelper.getInstance(context).getImageLoader();
    }

    /**
     * Add all items in the list to the adapter.
     * @param response List of devotions
     */
    public void addAllItems(List<Devotion> response) {
        // Appends to the same list passed to the constructor, so that list must be mutable.
        // notifyDataSetChanged then makes the list read getCount again and redraw.
        devotionUnderCategoryList.addAll(response);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list asks for no views.
        return devotionUnderCategoryList != null ? devotionUnderCategoryList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return devotionUnderCategoryList != null ? devotionUnderCategoryList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // With no row to reuse, the layout is inflated and its child views are cached in a
        // ViewHolder set as the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.devotion_category_second_level_listing_row, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = view.findViewById(R.id.txt_title);
            holder.dateTextView = view.findViewById(R.id.txt_date);
            holder.itemImageView = view.findViewById(R.id.img_item);
            holder.purchaseImageView = view.findViewById(R.id.img_purchase);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Devotion devotion = devotionUnderCategoryList.get(position);

        if (devotion != null) {

            // A null or empty track counts as not purchased. For example, "True" passes, while ""
            // and "false" do not.
            boolean isUserPurchased = !StringUtil.isNullOrEmpty(devotion.getTrack()) && devotion.getTrack().equalsIgnoreCase(PRODUCT_STATE_PURCHASED);

            // Text, image and marker are bound only when the devotion carries a product bundle.
            if (devotion.getProductBundle() != null) {
                holder.titleTextView.setText(devotion.getSermonLabel2());
                holder.dateTextView.setText(devotion.getSermonLabel0());

                // Picasso is called only for a non-empty image URL. When it runs, the default
                // thumbnail shows until the image loads.
                if (!StringUtil.isNullOrEmpty(devotion.getImageUrl())) {

                    Picasso.get().load(devotion.getImageUrl())
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.img_thumb_default)
                            .into(holder.itemImageView);
                }
                holder.purchaseImageView.setVisibility(isUserPurchased ? View.VISIBLE : View.GONE);
            }

            // The listener is set again on every bind so a reused row acts on the devotion it now
            // shows.
            view.setOnClickListener(view1 -> {

                // Purchase is available only when the bundle reports no error.
                if (StringUtil.isNullOrEmpty(devotion.getProductBundle().getError())) {

                    // The devotion date, formatted by getddMMyyyyDateDisplay, is both the event
                    // label and the "Devotion" property of the view-devotion event.
                    Map<String, String> analyticsProperties = new HashMap<>();
                    String date = DateTimeHelper.getddMMyyyyDateDisplay(devotion.getDate());
                    analyticsProperties.put("Devotion", date);
                    ((DVOApplication) context.getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_CATEGORY, Constant.CATEGORIES_VIEW_DEVOTION, date, analyticsProperties);

                    if (isUserPurchased) {

                        // A purchased devotion opens the content screen with the devotion as Gson
                        // JSON under "devotion_category".
                        Intent intent = new Intent(context, DevotionSelectedContentActivity.class);
                        String devotionCategoryJson = new Gson().toJson(devotion);
                        intent.putExtra("devotion_category", devotionCategoryJson);
                        context.startActivity(intent);
                        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);

                    } else {

                        // A fresh PurchaseInfo is built on each click from the bundle's name,
                        // bundle name, description2, description3 and price. It is tagged as a
                        // half-year archive product from the category screen and as not a
                        // subscription.
                        ProductBundle productBundle = devotion.getProductBundle();

                        PurchaseInfo purchaseInfo = new PurchaseInfo();
                        purchaseInfo.setTitle(productBundle.getName());
                        purchaseInfo.setBundleId(productBundle.getBundleName());
                        purchaseInfo.setSubtitle(productBundle.getDescription2());
                        purchaseInfo.setDescription(productBundle.getDescription3());
                        purchaseInfo.setPrice(String.valueOf(productBundle.getPrice()));
                        purchaseInfo.setProductType(context.getString(R.string.product_half_year_archive_id));
                        purchaseInfo.setScreenType(context.getString(R.string.bundle_value_category));
                        purchaseInfo.setIsSubscriptionType(false);
                        purchaseInfo.setImageUrl(devotion.getImageUrl());

                        DialogHelper.getInstance().showDialog(DialogHelper.TYPE.OWN_NEW_DEVOTION, (BaseActivity) context, purchaseInfo, null);
                    }
                } else { // Show message that this bundle is not available yet.
                    // The bundle's error text is the dialog's message. The not-yet-available event
                    // is tracked after the dialog is shown.
                    new PurchaseNotYetAvailableDialog((BaseActivity) context, devotion.getProductBundle().getError()).show();
                    ((DVOApplication) context.getApplicationContext()).trackEvent(Constant.CATEGORY_CATEGORY, Constant.CATEGORIES_NOT_AVAILABLE_YET, null);
                }

            });

        }

        return view;
    }

    /**
     * View holder class
     */
    static class ViewHolder {
        private TextView titleTextView;
        private TextView dateTextView;
        private ImageView itemImageView;
        private ImageView purchaseImageView;
    }
}
