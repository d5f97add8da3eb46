/*
 * Backs a list of one month's devotions, one row per devotion, showing a title, a date, a
 * thumbnail and a purchased marker. getView reuses rows through a ViewHolder kept in the row's
 * tag, binds the devotion at that position and attaches a click listener. Tapping a purchased
 * devotion opens DevotionSelectedContentActivity with the devotion as JSON. Tapping an unpurchased
 * one fills the purchaseInfo field and shows the own-new-devotion dialog. Both click paths cast
 * the context to BaseActivity, so the adapter must be built with one.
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
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DevotionSelectedContentActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter that provides month listing adapter.
 */
public class DevotionMonthListingAdapter extends BaseAdapter {

    /**
     * Compared ignoring case with the product bundle's track value, so "TRUE" or "True" also mark
     * a devotion as purchased.
     */
    private static final String PURCHASED_STATE = "true";
    private final Context context;
    private final List<Devotion> devotionListing;
    /**
     * Not final: each click on an unpurchased row replaces the constructor value with a new
     * instance, so afterwards it holds the details of the last devotion clicked.
     */
    private PurchaseInfo purchaseInfo;

    /**
     * Paramterized constructor for the adapter
     * @param context Context of the activity/fragment
     * @param devotionListing List of devotions to be displayed
     * @param purchaseInfo PurchaseInfo POJO instance
     */
    public DevotionMonthListingAdapter(Context context, List<Devotion> devotionListing, PurchaseInfo purchaseInfo) {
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
        // ViewHolder set as the tag, so a reused row skips the findViewById lookups.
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

        final Devotion devotion = devotionListing.get(position);

        if (devotion != null) {
            // Purchased only when the bundle and its track are both present and the track equals
            // "true" in any case. A missing bundle or track counts as not purchased.
            boolean isUserPurchased = devotion.getProductBundle() != null && devotion.getProductBundle().getTrack() != null
                    && devotion.getProductBundle().getTrack().equalsIgnoreCase(PURCHASED_STATE);

            holder.titleTextView.setText(devotion.getSermonLabel2());
            holder.dateTextView.setText(devotion.getSermonLabel0());
            // Picasso shows the default thumbnail until the image arrives, then scales it to fill
            // the ImageView and crops the overflow.
            Picasso.get()
                    .load(devotion.getImageUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_thumb_default)
                    .into(holder.itemImageView);
            holder.purchaseImageView.setVisibility(isUserPurchased ? View.VISIBLE : View.GONE);

            // The listener is set again on every bind because a reused row would otherwise keep
            // the click target of the devotion it showed before.
            view.setOnClickListener(view1 -> {

                if(isUserPurchased) {

                    Intent intent = new Intent(context, DevotionSelectedContentActivity.class);
                    // The whole devotion goes to the content screen as Gson JSON under the
                    // "devotion_category" extra.
                    String devotionCategoryJson = new Gson().toJson(devotion);
                    intent.putExtra("devotion_category", devotionCategoryJson);
                    context.startActivity(intent);
                    ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);

                } else {
                    // The title comes from the bundle description and the description from the
                    // devotion details. The bundle price is passed on as text.
                    purchaseInfo = new PurchaseInfo();
                    purchaseInfo.setTitle(devotion.getProductBundle().getDescription());
                    purchaseInfo.setDescription(devotion.getDetails());
                    purchaseInfo.setBundleId(devotion.getProductBundle().getBundleName());
                    purchaseInfo.setPrice(String.valueOf(devotion.getProductBundle().getPrice()));
                    purchaseInfo.setImageUrl(devotion.getImageUrl());

                    DialogHelper.getInstance().showDialog(DialogHelper.TYPE.OWN_NEW_DEVOTION, (BaseActivity) context, purchaseInfo, null);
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
