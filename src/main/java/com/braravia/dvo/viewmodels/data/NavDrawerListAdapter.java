/*
 * Builds navigation drawer rows of two kinds: menu options with a title and an icon, and
 * separators. getItemViewType maps an item's type to one of two view types, getViewTypeCount
 * declares those two types, and getView inflates the layout that matches the type.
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
import com.braravia.dvo.viewmodels.model.NavDrawerItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<NavDrawerItem> navDrawerItems;
    private static final int NAV_DRAWER_MENU_OPTION = 0;
    private static final int NAV_DRAWER_SEPARATOR = 1;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getItemViewType(int position) {
        // MENU_OPTION gives 0 and every other item type gives 1, which keeps the values within the
        // range 0 to 1 that getViewTypeCount promises.
        return navDrawerItems.get(position).getItemType().equals(NavDrawerItem.ITEM_TYPE.MENU_OPTION) ? NAV_DRAWER_MENU_OPTION : NAV_DRAWER_SEPARATOR;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns, because ListView
        // keeps one recycle pool per type.
        return 2;
    }


    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NavDrawerItem navDrawerItem = navDrawerItems.get(position);
        int type = getItemViewType(position);

        // A null item skips inflation and returns convertView as it was passed in.
        if (navDrawerItem != null) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row for the item's type rather than reusing convertView.
            switch (type) {
                case NAV_DRAWER_MENU_OPTION:
                    convertView = layoutInflater.inflate(R.layout.navigation_drawer_menu_item, parent, false);
                    TextView itemNameTextView = (TextView) convertView.findViewById(R.id.title);
                    final ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
                    itemNameTextView.setText(navDrawerItem.getTitle());
                    Picasso picasso = Picasso.get();
                    // Picasso loads the icon asynchronously into the row's ImageView.
                    picasso.load(navDrawerItem.getIcon()).into(imgIcon);
                    break;
                default:
                    // Any non-menu type lands here and gets the separator layout with no data
                    // bound.
                    convertView = layoutInflater.inflate(R.layout.navigation_drawer_separator, parent, false);
                    break;
            }
        }
        return convertView;
    }

}
