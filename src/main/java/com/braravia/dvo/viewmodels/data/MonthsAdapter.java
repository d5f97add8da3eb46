/*
 * Fills a list with one row per MonthlyArchive, showing only its title. Rows are recycled through
 * a ViewHolder kept in the view tag, and a null list behaves as an empty one.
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
import com.braravia.dvo.viewmodels.model.MonthlyArchive;

import java.util.List;

public class MonthsAdapter extends BaseAdapter {
    private final Context context;
    private final List<MonthlyArchive> monthlyArchiveListing;

    public MonthsAdapter(Context context, List<MonthlyArchive> monthlyArchiveListing) {
        this.context = context;
        this.monthlyArchiveListing = monthlyArchiveListing;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        return monthlyArchiveListing != null ? monthlyArchiveListing.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        // With a null list every position yields null.
        if (monthlyArchiveListing != null) {
            object = monthlyArchiveListing.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // The first bind inflates the row and caches its title view, and later binds of a recycled
        // row reuse the cached holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.devotion_month_listing_row, parent, false);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.txt_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MonthlyArchive monthlyArchive = monthlyArchiveListing.get(position);
        // A null entry leaves the row's current text unchanged.
        if (monthlyArchive != null) {
            viewHolder.titleTextView.setText(monthlyArchive.getTitle());
        }

        return convertView;
    }

    /**
     * Caches a row's views between binds.
     */
    static class ViewHolder {
        private TextView titleTextView;
        private TextView dateTextView;
        private ImageView itemImageView;
    }
}
