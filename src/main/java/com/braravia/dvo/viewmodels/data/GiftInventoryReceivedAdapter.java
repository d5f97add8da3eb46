/*
 * Backs a list of received gifts, one row per gift, showing only its title. Rows are reused
 * through a ViewHolder in the row tag. Tapping a row shows the gift-redemption dialog, which
 * requires the context to be a BaseActivity.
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
import com.braravia.dvo.helpers.util.DialogHelper;
import com.braravia.dvo.viewmodels.model.GiftInventory;
import com.braravia.dvo.views.activity.BaseActivity;

import java.util.List;

/**
 * Adapter for gift received.
 */
public class GiftInventoryReceivedAdapter extends BaseAdapter {

    private final Context context;
    private final List<GiftInventory> giftInventoryList;

    public GiftInventoryReceivedAdapter(Context context, List<GiftInventory> giftInventoryList) {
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
        // With no row to reuse, the received-gift row is inflated and its views are cached in a
        // ViewHolder set as the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gift_inventory_received_listing_row, parent, false);
            holder = new ViewHolder();
            holder.gridViewItemName = view.findViewById(R.id.txt_gift_inventory_name);

            holder.imageView = view.findViewById(R.id.image_gift_inventory_grid_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The gift at this position is dereferenced directly, so list entries must be non-null.
        GiftInventory giftInventory = giftInventoryList.get(position);
        holder.gridViewItemName.setText(giftInventory.getTitle());

        // Every row opens the same redemption dialog with no purchase info and no second argument,
        // so the dialog receives nothing about which gift was tapped.
        view.setOnClickListener(view1 -> DialogHelper.getInstance().showDialog(DialogHelper.TYPE.GIFT_INVENTORY_REDEMPTION, (BaseActivity) context, null, null));

        return view;
    }

    /**
     * View holder.
     */
    static class ViewHolder {
        private TextView gridViewItemName;
        private ImageView imageView;
    }
}
