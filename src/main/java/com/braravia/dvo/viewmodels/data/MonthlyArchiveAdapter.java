/*
 * Shows monthly archive rows grouped under pinned year headers, with search by year, and opens a
 * devotion listing for a tapped month. setData, called from the constructor, stores the list and
 * builds a section indexer from each row's year, which getSectionTitle and the header binding
 * read. For rows with a devotion, getView binds the month text, purchased tick and thumbnail, and
 * attaches a click handler. That handler computes the month's epoch range, stores a PurchaseInfo
 * in DataController, launches the listing through the hosting BaseActivity and reports an
 * analytics event. doFilter and getOriginalList serve the base class's search.
 */
package com.braravia.dvo.viewmodels.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.MonthlyArchive;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DVOApplication;
import com.braravia.dvo.views.activity.DevotionListingActivity;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

public class MonthlyArchiveAdapter extends SearchablePinnedHeaderListViewAdapter<MonthlyArchive> {
    private final Context context;
    private ArrayList<MonthlyArchive> monthlyArchives;
    private static final String TAG = MonthlyArchiveAdapter.class.getSimpleName();
    /**
     * Matched against the track value ignoring case; a null track counts as not purchased.
     */
    private static final String PRODUCT_STATE_PURCHASED = "true";

    public MonthlyArchiveAdapter(Context context, ArrayList<MonthlyArchive> monthlyArchives) {
        this.context = context;
        setData(monthlyArchives);
    }

    @Override
    public CharSequence getSectionTitle(final int sectionIndex) {
        // The indexer's sections are cast to AlphaBetSection, and the title is that section's
        // name, built from the year strings of generateYearNames.
        final StringArrayAlphabetIndexer.AlphaBetSection section =
                (StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex];
        return section.getName();
    }

    /**
     * The indexer is rebuilt on each call, so the section headers follow whichever list was passed
     * last.
     */
    public void setData(ArrayList<MonthlyArchive> monthlyArchives) {
        this.monthlyArchives = monthlyArchives;
        final String[] names = generateYearNames(monthlyArchives);
        final StringArrayAlphabetIndexer
                indexer = new StringArrayAlphabetIndexer(names, true);
        setSectionIndexer(indexer);
    }

    /**
     * Produces one name per archive in list order, so archives from 2019, 2019 and 2020 give
     * ["2019", "2019", "2020"]. A null list gives an empty array.
     */
    private String[] generateYearNames(final List<MonthlyArchive> monthlyArchives) {
        final ArrayList<String> years = new ArrayList<>();
        if (monthlyArchives != null) {
            for (final MonthlyArchive monthlyArchive : monthlyArchives) {
                years.add(String.valueOf(monthlyArchive.getYear()));
            }
        }
        return years.toArray(new String[years.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A new row is inflated and its views are cached in a ViewHolder in the tag, and recycled
        // rows reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.monthly_archive_list_item, parent, false);
            viewHolder.devotionImageView = view.findViewById(R.id.img_view_devotion);
            viewHolder.monthTextView = view.findViewById(R.id.list_view_item_month);
            viewHolder.headerView = view.findViewById(R.id.header_text);
            viewHolder.purchaseStateImageView = view.findViewById(R.id.img_purchase1);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MonthlyArchive monthlyArchive = monthlyArchives.get(position);
        final boolean isProductPurchased = monthlyArchive.getTrack() != null && monthlyArchive.getTrack().equalsIgnoreCase(PRODUCT_STATE_PURCHASED);

        final String monthDisplayText = monthlyArchive.getMonth();
        viewHolder.monthTextView.setText(monthDisplayText);

        // Visibility is set on every bind because a recycled row may still hold the previous row's
        // tick.
        viewHolder.purchaseStateImageView.setVisibility(isProductPurchased ? View.VISIBLE : View.GONE);

        final Devotion devotion = monthlyArchive.getDevotion();
        // Rows without a devotion get the default image and no click handler or section header,
        // as a new row has them.
        if (devotion != null) {
            // A null or empty thumbnail URL loads the default drawable directly, which also
            // replaces any image a recycled row still shows.
            if (!StringUtil.isNullOrEmpty(devotion.getPicThumbnail())) {
                Picasso picasso = Picasso.get();
                picasso.load(devotion.getPicThumbnail())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.img_thumb_default)
                        .into(viewHolder.devotionImageView);
            } else {
                Picasso.get().load(R.drawable.img_thumb_default).fit().centerCrop().into(viewHolder.devotionImageView);
            }
            // The handler uses the devotion, month text and archive captured for this row at bind
            // time.
            view.setOnClickListener(v -> {
                final Intent intent = new Intent(context, DevotionListingActivity.class);
                intent.putExtra("archive","archive_listing");
                final String devotionDate = devotion.getDate();
                final String devotionPublishedDate = DateTimeHelper.getTypeOfDate(devotionDate, 1);// here it will give YEAR of published epoch
                // Converts the system clock's milliseconds into seconds since the epoch.
                final Long currentTime = System.currentTimeMillis() / 1000;
                // Start and end epochs for the tapped month are taken within the devotion's
                // published year, with "first" and "last" selecting each bound.
                final long lastDayOfGivenMonthEpoch = DateTimeHelper.getEpoch(devotionPublishedDate, monthDisplayText.toLowerCase(), "last");
                final long firstDayOfGivenMonthEpoch = DateTimeHelper.getEpoch(devotionPublishedDate, monthDisplayText.toLowerCase(), "first");
                final String currentTypeOfDate = DateTimeHelper.getTypeOfDate(DateTimeHelper.getyyyyMMddDateWithDashDisplay(String.valueOf(currentTime)), 1);// this is to get current YEAR
                String monthCurrentMonthThreeLetter = null;

                try {
                    monthCurrentMonthThreeLetter = DateTimeHelper.getMonthDisplay(DateTimeHelper.getyyyyMMddDateWithDashDisplay(String.valueOf(currentTime)));
                } catch (ParseException e) {
                    Log.e(TAG, "Failed to parse current month for archive filter", e);
                }

                // By default the range ends at the month's last-day epoch. When the tapped month
                // is the current month of the current year, the range ends at the present moment
                // instead.
                long epochEndTime = lastDayOfGivenMonthEpoch;
                if (currentTypeOfDate.equals(devotionPublishedDate) && monthCurrentMonthThreeLetter.equalsIgnoreCase(monthDisplayText)) {
                    // The default zone's raw offset in milliseconds is added before dividing, so
                    // at +8 hours the value is now plus 28,800 seconds. Daylight saving is not
                    // part of a raw offset.
                    epochEndTime = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
                }

                intent.putExtra("epoch_start_date", firstDayOfGivenMonthEpoch);
                intent.putExtra("epoch_end_date", epochEndTime);
                intent.putExtra("devotion_title", monthDisplayText);

                // The selected month passes to the next screen through DataController, with only
                // its title and details set.
                final PurchaseInfo purchaseInfo = new PurchaseInfo();
                purchaseInfo.setTitle(monthlyArchive.getMonth());
                purchaseInfo.setDescription(monthlyArchive.getDetails());
                DataController.getInstance().setSelectedPurchaseableProduct(purchaseInfo);
                ((BaseActivity) context).launchProductPurchaseInfo(intent);
                ((BaseActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);

                // The analytics properties carry the month text and the year string, and the event
                // label is the devotion date reformatted by getddMMyyyyDateDisplay.
                Map<String, String> propertiesMap = new HashMap<>();
                propertiesMap.put("Month", monthDisplayText);
                propertiesMap.put("Year", devotionPublishedDate);

                final DVOApplication application = (DVOApplication) context.getApplicationContext();
                application.trackEventWithProperties(Constant.CATEGORY_BROWSE_ARCHIVE, Constant.BROWSE_ARCHIVE_TAP_MONTH, DateTimeHelper.getddMMyyyyDateDisplay(devotion.getDate()), propertiesMap);
            });
            // Leaves the header view's content for this position to the base class's
            // bindSectionHeader.
            bindSectionHeader(viewHolder.headerView, null, position);
        } else {
            // Rows without a devotion drop any listener and header left from a row previously
            // bound to this recycled view.
            Picasso.get().load(R.drawable.img_thumb_default).fit().centerCrop().into(viewHolder.devotionImageView);
            view.setOnClickListener(null);
            viewHolder.headerView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean doFilter(MonthlyArchive item, CharSequence constraint) {
        // A null or empty constraint keeps every item.
        if (TextUtils.isEmpty(constraint)) {
            return true;
        }
        // Filtering is a case-insensitive substring match on the year, so "20" keeps 2019 and
        // 2020, and "19" keeps 2019 but not 2020.
        final String filterString = String.valueOf(item.getYear());
        return !TextUtils.isEmpty(filterString) && filterString.toLowerCase(Locale.getDefault())
                .contains(constraint.toString().toLowerCase(Locale.getDefault()));
    }

    @Override
    public ArrayList<MonthlyArchive> getOriginalList() {
        // Returns the stored list itself, the one setData last received.
        return monthlyArchives;
    }

    private static class ViewHolder {
        public ImageView devotionImageView;
        public TextView monthTextView;
        public TextView headerView;
        public ImageView purchaseStateImageView;
    }
}
