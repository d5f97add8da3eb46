/*
 * Backs a display-only list of sent gifts, one row per gift. Each row shows the gift's title and
 * description, and no click handling is attached. Rows are reused through a ViewHolder stored in
 * the row tag, so inflation happens only when the list has no row to hand back.
 */
package com.braravia.dvo.viewmodels.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.model.GiftInventory;

import java.util.List;

/**
 * Adapter that populates sent gifts.
 */
public class GiftInventorySentAdapter extends BaseAdapter {

    private final Context context;
    private final List<GiftInventory> giftInventoryList;

    public GiftInventorySentAdapter(Context context, List<GiftInventory> giftInventoryList) {
        this.context = context;
        this.giftInventoryList = giftInventoryList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list asks for no views.
        return giftInventoryList != null ? giftInventoryList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return giftInventoryList != null ? giftInventoryList.get(i) : null;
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
        // With no row to reuse, the sent-gift row is inflated and its views are cached in a
        // ViewHolder set as the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gift_inventory_sent_listing_row, parent, false);
            holder = new ViewHolder();
            holder.titleTxtView = view.findViewById(R.id.txt_gift_inventory_sent_title);
            holder.descTxtView = view.findViewById(R.id.txt_gift_inventory_sent_desc);
            holder.imageView = view.findViewById(R.id.image_sent_gift_inventory);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The gift at this position is dereferenced directly, so list entries must be non-null.
        // Title and description are bound on every call so a reused row shows the current gift.
        GiftInventory giftInventory = giftInventoryList.get(position);
        holder.titleTxtView.setText(giftInventory.getTitle());
        holder.descTxtView.setText(giftInventory.getDescription());

        return view;
    }


    /**
     * Viewholder
     */
    static class ViewHolder {
        private TextView titleTxtView;
        private TextView descTxtView;
        private ImageView imageView;
    }
}
