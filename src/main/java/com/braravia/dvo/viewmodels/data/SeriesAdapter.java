/*
 * Shows an array of Series in product_list_grid_item cells, each with the series type as its label
 * and an image loaded from its image path. getView inflates a cell once, keeps its views in a
 * ViewHolder on the tag and rebinds them on every call, always hiding the purchase-state icon. A
 * tap logs a browse event that carries the series type as a property, then opens
 * DevotionListingActivity with the series id and title as extras. The context is cast to
 * SeriesUnderCollectionActivity for the launch and the transition, so only that activity can host
 * this adapter.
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
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.Series;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.DevotionListingActivity;
import com.braravia.dvo.views.activity.SeriesUnderCollectionActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class SeriesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept as given; a null array gives zero cells.
     */
    private final Series[] series;
    private static final String PURCHASED_STATE = "false";

    public SeriesAdapter(Context context, Series[] series) {
        this.context = context;
        this.series = series;
    }

    @Override
    public int getCount() {
        return (series != null ? series.length : 0);
    }

    @Override
    public Object getItem(int position) {
        // An index outside the array throws ArrayIndexOutOfBoundsException; a null array returns
        // null.
        return (series != null ? series[position] : null);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Reused cells skip inflation and read their holder from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_list_grid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.txt_gift_inventory_name);
            viewHolder.displayImageView = (ImageView) convertView.findViewById(R.id.image_gift_inventory_grid_view);
            viewHolder.purchaseStateImageView = (ImageView) convertView.findViewById(R.id.img_purchase_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Series s = series[position];
        // A null entry returns the cell without binding it or setting a click listener.
        if (s != null) {
            viewHolder.nameTextView.setText(s.getType());
            // A null or empty path skips the image load entirely.
            if (!StringUtil.isNullOrEmpty(s.getImagePath())) {
                Picasso.get()
                        .load(s.getImagePath())
                        .fit()
                        .centerCrop()
                        .into(viewHolder.displayImageView);
            }
            // Set on every bind so that no recycled cell shows the purchase-state icon.
            viewHolder.purchaseStateImageView.setVisibility(View.GONE);
            convertView.setOnClickListener((View view) -> {
                // The single "Series" property repeats the type that is also passed as the event
                // label.
                Map<String, String> params = new HashMap<>();
                params.put("Series", s.getType());
                ((DVOApplication) context.getApplicationContext()).trackEventWithProperties(Constant.CATEGORY_BROWSE_COLLECTIONS, Constant.BROWSE_COLLECTION_VIEW_SERIES, s.getType(), params);
                Intent intent = new Intent(context, DevotionListingActivity.class);
                // The listing screen reads these two extras under the keys "series_id" and
                // "devotion_title".
                intent.putExtra("series_id", s.getId());
                intent.putExtra("devotion_title", s.getType());
                ((SeriesUnderCollectionActivity) context).launchDevotionListing(intent);
                ((SeriesUnderCollectionActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
            });
        }
        return convertView;
    }

    static class ViewHolder {

        private TextView nameTextView;
        private ImageView displayImageView;
        private ImageView purchaseStateImageView;
    }

}
