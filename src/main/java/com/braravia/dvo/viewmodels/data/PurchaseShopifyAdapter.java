/*
 * Adapter over a list of strings for cells built from product_list_grid_item. getView inflates a
 * cell the first time, looks up its name, image, purchase-state tick, purchase-state icon,
 * purchase-state layout and price views, and stores them in a ViewHolder on the cell's tag.
 * Recycled cells take that holder back from the tag without inflating again. Count and item
 * lookups read the list directly, and a null list gives zero cells.
 */
package com.braravia.dvo.viewmodels.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.widget.RobotoCondensedTextView;

import java.util.List;

public class PurchaseShopifyAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept as given; a null list makes getCount return 0 and getItem return null.
     */
    private final List<String> productList;
    private static final String PRODUCT_STATE_PURCHASED = "true";

    public PurchaseShopifyAdapter(Context context, List<String> productList) {
        this.context = context;
        this.productList = productList;
    }

    @Override
    public int getCount() {

        return (productList != null ? productList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // A null list returns null; otherwise the list's get rules apply to the position.
        return (productList != null ? productList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {

        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh cell is inflated and has its views looked up; the holder built here travels
        // with the view through recycling.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_list_grid_item,
                    parent, false);

            viewHolder = new ViewHolder();

            viewHolder.gridViewItemName = (TextView) convertView
                    .findViewById(R.id.txt_gift_inventory_name);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.image_gift_inventory_grid_view);
            viewHolder.imagePurchaseStateTick = (ImageView) convertView
                    .findViewById(R.id.image_purchase_state_tick);
            viewHolder.imagePurchaseState = (ImageView) convertView
                    .findViewById(R.id.img_purchase_state);
            viewHolder.layoutPurchaseState = (LinearLayout) convertView
                    .findViewById(R.id.layout_purchase_state);
            // The price view uses the app's RobotoCondensedTextView type, so the cast needs the
            // layout to declare that class for this id.
            viewHolder.priceTag = (RobotoCondensedTextView) convertView
                    .findViewById(R.id.txt_product_price);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }
        return convertView;
    }

    /**
     * Holds the six looked-up views of one grid cell.
     */
    static class ViewHolder {

        private RobotoCondensedTextView priceTag;
        private TextView gridViewItemName;
        private ImageView imageView;
        private ImageView imagePurchaseStateTick;
        private ImageView imagePurchaseState;
        private LinearLayout layoutPurchaseState;
    }
}
