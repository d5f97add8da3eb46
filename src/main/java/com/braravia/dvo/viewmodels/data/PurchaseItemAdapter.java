/*
 * Binds a list of DevotionPurchaseItem entries into product_list_row views, showing each one's
 * title, description and a drawable resolved from its image resource name. getView inflates a row
 * once and keeps its views in a ViewHolder on the tag, then rebinds them and resets the click
 * listener on every call. A tap checks the title text: a title containing "annual" or "monthly",
 * in any case, opens ProductPurchaseActivity, and any other title opens
 * HalfYearArchiveListingActivity. Neither launch passes extras. The context is cast to
 * BaseActivity for the transition animation.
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
import com.braravia.dvo.helpers.util.AssetUtils;
import com.braravia.dvo.viewmodels.model.DevotionPurchaseItem;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.HalfYearArchiveListingActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PurchaseItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<DevotionPurchaseItem> devotionPurchaseItemList;

    public PurchaseItemAdapter(Context context, List<DevotionPurchaseItem> devotionPurchaseItemList) {

        this.context = context;
        this.devotionPurchaseItemList = devotionPurchaseItemList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return (devotionPurchaseItemList != null ? devotionPurchaseItemList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (devotionPurchaseItemList != null ? devotionPurchaseItemList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reused rows take their cached holder from the tag instead of inflating again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_list_row, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.purchaseItemBgImageView = (ImageView) convertView.findViewById(R.id.img_purchase_bg);
            viewHolder.purchaseItemTitleTextView = (TextView) convertView.findViewById(R.id.txt_purchase_item_title);
            viewHolder.purchaseItemDescTextView = (TextView) convertView.findViewById(R.id.txt_purchase_item_desc);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (PurchaseItemAdapter.ViewHolder) convertView.getTag();

        }
        final DevotionPurchaseItem item = devotionPurchaseItemList.get(position);

        viewHolder.purchaseItemTitleTextView.setText(item.getTitle());
        viewHolder.purchaseItemDescTextView.setText(item.getDescription());

        // The drawable name is resolved to a resource id, and that id is passed to Picasso as is.
        Picasso.get()
                .load(AssetUtils.loadResourceIdBasedOnDrawableName(context, item.getImageResourceName()))
                .fit()
                .centerCrop()
                .into(viewHolder.purchaseItemBgImageView);

        convertView.setOnClickListener((View view) -> {
            // Lowercasing uses the default locale before the substring check, so "Monthly Plan"
            // becomes "monthly plan" and opens purchase details, while "Spring Archive" opens the
            // archive list.
            if(item.getTitle().toLowerCase().contains("annual") || item.getTitle().toLowerCase().contains("monthly")){
                startPurchaseDetailsActivity();
            }else {
                startHalfYearArchiveListingActivity();
            }
        });

        return convertView;
    }

    /**
     * Opens HalfYearArchiveListingActivity, with no extras.
     */
    private void startHalfYearArchiveListingActivity() {
        Intent intent = new Intent(context, HalfYearArchiveListingActivity.class);
        context.startActivity(intent);
        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Opens ProductPurchaseActivity with no extras and does not set a selected product in
     * DataController.
     */
    public void startPurchaseDetailsActivity() {
        Intent intent = new Intent(context, ProductPurchaseActivity.class);
        context.startActivity(intent);
        ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Caches the row's image and two text views across recycled rows.
     */
    static class ViewHolder {

        private ImageView purchaseItemBgImageView;
        private TextView purchaseItemTitleTextView;
        private TextView purchaseItemDescTextView;
    }
}
