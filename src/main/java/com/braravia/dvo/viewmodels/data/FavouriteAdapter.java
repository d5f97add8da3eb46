/*
 * Backs a grid of favourite devotions, one cell per devotion, showing a label and an image.
 * getView reads the devotion first, then reuses or inflates the cell through a ViewHolder. It
 * hides the purchase-state views and loads the image with Picasso. Tapping a cell opens
 * DevotionSelectedContentActivity with the devotion as JSON under the "devotion" extra.
 * setAdapterData swaps in a new list between draws. The context must be a BaseActivity for the
 * transition call.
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
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DevotionSelectedContentActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter that provides grid view for displaying favorites.
 */
public class FavouriteAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final, so setAdapterData can replace the list.
     */
    private List<Devotion> favouriteList;


    public FavouriteAdapter(Context context, List<Devotion> favouriteList) {
        this.context = context;
        this.favouriteList = favouriteList;
    }

    /**
     * Only replaces the reference and does not call notifyDataSetChanged, so the caller must
     * trigger the grid's redraw.
     */
    public void setAdapterData(List<Devotion> favourites) {
        favouriteList = favourites;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so the grid asks for no views.
        return favouriteList != null ? favouriteList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return favouriteList != null ? favouriteList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the view is set up, so the position must lie inside the current list.
        final Devotion devotion = favouriteList.get(position);
        ViewHolder holder;
        View view = convertView;
        // With no cell to reuse, the grid item layout is inflated and its child views are cached
        // in a ViewHolder set as the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.product_list_grid_item, parent, false);
            holder = new ViewHolder();
            holder.gridViewItemName = view.findViewById(R.id.txt_gift_inventory_name);
            holder.imageView = view.findViewById(R.id.image_gift_inventory_grid_view);
            holder.imagePurchaseState = view.findViewById(R.id.img_purchase_state);
            holder.layoutPurchaseState = view.findViewById(R.id.layout_purchase_state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        if (devotion != null) {
            holder.gridViewItemName.setText(devotion.getSermonLabel0());
            // The purchase-state icon and its container are hidden for every favourite.
            holder.imagePurchaseState.setVisibility(View.GONE);
            holder.layoutPurchaseState.setVisibility(View.GONE);

            AppUtil.getResourseId(devotion.getImageUrl(), "drawable", context.getPackageName(), context);

            // A background image URL wins when the devotion has one. Otherwise the plain image URL
            // is used. For example, a devotion without a background image shows its getImageUrl
            // picture.
            String imageUrl = devotion.getBackgroundImage() != null ? devotion.getBackgroundImage().getUrl() : devotion.getImageUrl();

            Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.img_thumb_default)
                    .into(holder.imageView);

            // Set again on every bind. Unlike the category listings, the JSON goes under the
            // "devotion" key, so the content screen must read that key for favourites.
            view.setOnClickListener(view1 -> {
                Intent intent = new Intent(context, DevotionSelectedContentActivity.class);
                String devotionJson = new Gson().toJson(devotion);
                intent.putExtra("devotion", devotionJson);
                context.startActivity(intent);
                ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
            });

        }


        return view;
    }

    /**
     * View holder
     */
    static class ViewHolder {
        private TextView gridViewItemName;
        private ImageView imageView;
        private ImageView imagePurchaseState;
        private LinearLayout layoutPurchaseState;
    }
}
