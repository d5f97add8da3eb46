/*
 * Lists devotions as rows with a title, a date label, a thumbnail and an unlocked indicator. A row
 * counts as unlocked when its track reads "true" or it is a free devotion. Tapping an unlocked row
 * opens the content screen with the devotion passed as JSON. Tapping a locked row shows either a
 * purchase dialog built from its product bundle or a not-yet-available dialog carrying the
 * bundle's error. A tap from a series listing also sends an analytics event.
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
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.util.DialogHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.widget.DialogSubscriptionPurchaseSuccess;
import com.braravia.dvo.helpers.widget.PurchaseNotYetAvailableDialog;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.ProductBundle;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.DevotionSelectedContentActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevotionListingAdapter extends BaseAdapter {
    private final Context context;
    private final String TAG = "DevotionListingAdapter";
    /**
     * Only a case-insensitive match of the track against this value counts as purchased.
     */
    private static final String PRODUCT_STATE_PURCHASED = "true";
    private final List<Devotion> devotionListing;
    private final PurchaseInfo purchaseInfo;
    /**
     * Compared with the series-listing string on each tap, and copied into the purchase dialog's
     * info as the screen type.
     */
    private final String devotionListingType;

    public DevotionListingAdapter(Context context, List<Devotion> devotionListing, PurchaseInfo purchaseInfo, String devotionListingType) {
        this.context = context;
        this.devotionListing = devotionListing;
        this.purchaseInfo = purchaseInfo;
        this.devotionListingType = devotionListingType;
    }

    @Override
    public int getCount() {
        // A null listing yields 0 rows; getItem returns null in that case.
        return devotionListing != null ? devotionListing.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return devotionListing != null ? devotionListing.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated once and its child lookups are cached in the tag; a recycled row
        // is rebound with the current devotion below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.devotion_category_second_level_listing_row, parent, false);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.txt_date);
            viewHolder.itemImageView = (ImageView) convertView.findViewById(R.id.img_item);
            viewHolder.purchaseStateImageView = (ImageView) convertView.findViewById(R.id.img_purchase);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Devotion devotion = devotionListing.get(position);
        if (devotion != null) {

            // A null track or any text other than "true" leaves the devotion locked, unless it is
            // free.
            boolean isPurchased = false;
            if (devotion.getTrack() != null && devotion.getTrack().equalsIgnoreCase(PRODUCT_STATE_PURCHASED)) {
                isPurchased = true;
            }
            DevotionDataSource.getDaysFromAppInstallationDate(context);
            boolean isFreeDevotion = devotion.isFreeDevotion();
            viewHolder.titleTextView.setText(devotion.getSermonLabel2());
            viewHolder.dateTextView.setText(devotion.getSermonLabel0());
            // A thumbnail URL takes priority; without one the image URL is used, and when both are
            // null or empty no new image is loaded into this row.
            if (!StringUtil.isNullOrEmpty(devotion.getPicThumbnail())) {
                Picasso.get().load(devotion.getPicThumbnail()).fit().centerCrop().placeholder(R.drawable.img_thumb_default).into(viewHolder.itemImageView);
            } else if (!StringUtil.isNullOrEmpty(devotion.getImageUrl())) {
                if (devotion.isFreeDevotion()) {
                    // For free devotions the image URL field holds a drawable name, which is
                    // resolved to a resource id in this package instead of being fetched.
                    int resID = AppUtil.getResourseId(devotion.getImageUrl(), "drawable", context.getPackageName(), context);
                    Picasso.get().load(resID).fit().centerCrop().placeholder(R.drawable.img_thumb_default).into(viewHolder.itemImageView);
                } else {
                    Picasso.get().load(devotion.getImageUrl()).fit().centerCrop().placeholder(R.drawable.img_thumb_default).into(viewHolder.itemImageView);
                }
            }

            // The indicator shows for purchased and for free devotions alike.
            viewHolder.purchaseStateImageView.setVisibility(isPurchased || isFreeDevotion ? View.VISIBLE : View.GONE);
            // Copied into a final local because the click lambda can only capture effectively
            // final variables.
            boolean finalIsPurchased = isPurchased;
            convertView.setOnClickListener(v -> {
                if (!StringUtil.isNullOrEmpty(devotionListingType)) {
                    if (devotionListingType.equals(context.getString(R.string.devotion_listing_under_series))) {
                        Map<String, String> params = new HashMap<>();
                        // The devotion's date, formatted by DateTimeHelper, serves as both the
                        // event label and the "Devotion" property.
                        String previewSermonName = DateTimeHelper.getddMMyyyyDateDisplay(devotion.getDate());
                        params.put("Devotion", previewSermonName);
                        ((DVOApplication) context.getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_BROWSE_COLLECTIONS, Constant.BROWSE_COLLECTION_SERIES_VIEW_DEVOTION, previewSermonName, params);
                    } else {
                        context.getString(R.string.devotion_listing_under_archive);
                    }
                }
                if (finalIsPurchased || isFreeDevotion) {
                    Intent contentIntent = new Intent(context, DevotionSelectedContentActivity.class);
                    // The content screen gets the whole devotion serialized with Gson under the
                    // "devotion" extra.
                    String json = new Gson().toJson(devotion);
                    contentIntent.putExtra("devotion", json);
                    context.startActivity(contentIntent);
                    ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    // A purchase dialog is offered only when the bundle exists and reports no
                    // error text; a bundle with an error shows that error in the not-yet-available
                    // dialog below.
                    if (devotion.getProductBundle() != null && StringUtil.isNullOrEmpty(devotion.getProductBundle().getError())) {
                        ProductBundle productBundle = devotion.getProductBundle();
                        if(productBundle!=null){
                            // A new PurchaseInfo is built from the bundle on every tap, marked as
                            // a non-subscription purchase; the price is converted with
                            // String.valueOf.
                            PurchaseInfo purchaseInfo = new PurchaseInfo();
                            purchaseInfo.setIsSubscriptionType(false);
                            purchaseInfo.setTitle(productBundle.getName());
                            purchaseInfo.setDescription(productBundle.getDescription3());
                            purchaseInfo.setSubtitle(productBundle.getDescription2());
                            purchaseInfo.setBundleId(productBundle.getBundleName());
                            purchaseInfo.setImageUrl(devotion.getImageUrl());
                            purchaseInfo.setPrice(String.valueOf(productBundle.getPrice()));
                            purchaseInfo.setScreenType(devotionListingType);
                            DialogHelper.getInstance().showDialog(DialogHelper.TYPE.OWN_NEW_DEVOTION, (BaseActivity) context, purchaseInfo, DialogSubscriptionPurchaseSuccess.DialogType.NORMAL_PURCHASE);
                        }
                    } else {
                        PurchaseNotYetAvailableDialog dialog = new PurchaseNotYetAvailableDialog((BaseActivity) context, devotion.getProductBundle().getError());
                        dialog.show();
                        ((DVOApplication) context.getApplicationContext()).trackEvent(Constant.CATEGORY_BROWSE_ARCHIVE, Constant.BROWSE_ARCHIVE_NOT_AVAILABLE_YET, null);
                    }
                }
            });
        }
        return convertView;
    }
    

    /**
     * Caches the child views of one inflated row; it is stored as the row's tag so recycled rows
     * skip the view lookups.
     */
    static class ViewHolder {
        private TextView dateTextView;
        private TextView titleTextView;
        private ImageView itemImageView;
        private ImageView purchaseStateImageView;
    }
}
