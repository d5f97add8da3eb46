/*
 * Backs a list of the devotions in a series, with the same row layout and purchased marker as the
 * other devotion listings. getView reuses rows through a ViewHolder in the row tag and sets a
 * click listener on each bind. Tapping an unpurchased devotion shows the own-new-devotion dialog
 * with the purchaseInfo field. That field is built from the tapped devotion only when it is still
 * null. Tapping a purchased devotion opens DevotionSelectedContentActivity with the devotion as
 * JSON. The context must be a BaseActivity for both paths.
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
import com.braravia.dvo.helpers.util.DialogHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DevotionSelectedContentActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DevotionUnderSeriesAdapter extends BaseAdapter {

    /**
     * Matched ignoring case against each devotion's track value.
     */
    private static final String PRODUCT_STATE_PURCHASED = "true";
    private final Context context;
    private final List<Devotion> devotionListing;

    /**
     * Shared by all rows. It starts as the constructor argument and, once set, is reused for every
     * later unpurchased click.
     */
    private PurchaseInfo purchaseInfo;

    /**
     * purchaseInfo may be null, in which case the first unpurchased click builds it.
     */
    public DevotionUnderSeriesAdapter(Context context, List<Devotion> devotionListing, PurchaseInfo purchaseInfo) {
        this.context = context;
        this.devotionListing = devotionListing;
        this.purchaseInfo  = purchaseInfo;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list asks for no views.
        return devotionListing != null ? devotionListing.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return devotionListing != null ? devotionListing.get(i) : null;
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
            holder = new DevotionUnderSeriesAdapter.ViewHolder();
            holder.titleTextView = view.findViewById(R.id.txt_title);
            holder.dateTextView = view.findViewById(R.id.txt_date);
            holder.itemImageView = view.findViewById(R.id.img_item);
            holder.purchaseImageView = view.findViewById(R.id.img_purchase);
            view.setTag(holder);
        } else {
            holder = (DevotionUnderSeriesAdapter.ViewHolder) view.getTag();
        }

        final Devotion devotion = devotionListing.get(position);

        if (devotion != null) {
            // A null or empty track counts as not purchased. Otherwise the track must equal "true"
            // in any case.
            boolean isUserPurchased = !StringUtil.isNullOrEmpty(devotion.getTrack()) && devotion.getTrack().equalsIgnoreCase(PRODUCT_STATE_PURCHASED);

            holder.titleTextView.setText(devotion.getSermonLabel2());
            holder.dateTextView.setText(devotion.getSermonLabel0());
            Picasso.get()
                    .load(devotion.getImageUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_thumb_default)
                    .into(holder.itemImageView);
            holder.purchaseImageView.setVisibility(isUserPurchased ? View.VISIBLE : View.GONE);

            // The listener is set again on every bind so a reused row acts on the devotion it now
            // shows.
            view.setOnClickListener(view1 -> {

                if(!isUserPurchased) {

                    // Built only when none exists yet. Later clicks on any row keep the title,
                    // bundle, image and price of the devotion that first filled it.
                    if (purchaseInfo == null) {
                        purchaseInfo = new PurchaseInfo();
                        purchaseInfo.setTitle(devotion.getSermonLabel2());
                        purchaseInfo.setDescription(devotion.getDetails());
                        purchaseInfo.setBundleId(devotion.getProductBundle().getBundleName());
                        purchaseInfo.setImageUrl(devotion.getImageUrl());
                        purchaseInfo.setPrice(String.valueOf(devotion.getProductBundle().getPrice()));
                    }

                    // Rewritten on every click, these mark the offer as a collection product
                    // bought from the series listing, whichever way the field was filled.
                    purchaseInfo.setScreenType(context.getString(R.string.devotion_listing_under_series));
                    purchaseInfo.setProductType(context.getString(R.string.product_collection_id));

                    DialogHelper.getInstance().showDialog(DialogHelper.TYPE.OWN_NEW_DEVOTION, (BaseActivity) context, purchaseInfo, null);

                } else {

                    Intent intent = new Intent(context, DevotionSelectedContentActivity.class);
                    // The whole devotion goes to the content screen as Gson JSON under the
                    // "devotion_category" extra.
                    String devotionCategoryJson = new Gson().toJson(devotion);
                    intent.putExtra("devotion_category", devotionCategoryJson);
                    context.startActivity(intent);
                    ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });

        }

        return view;
    }

    /**
     * View holder
     */
    static class ViewHolder {
        private TextView titleTextView;
        private TextView dateTextView;
        private ImageView itemImageView;
        private ImageView purchaseImageView;
    }
}
