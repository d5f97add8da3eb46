/*
 * Stand-in for SearchablePinnedHeaderListViewAdapter of the lb.library pinned-header list view,
 * written from the app's calls (MonthlyArchiveAdapter, MonthlyArchiveFragment) because no registry
 * serves that library. Rows come from getOriginalList(), sections from the indexer the subclass
 * sets, and as the list's scroll listener it keeps a PinnedHeaderListView's pinned header on the
 * section of the first visible row. No search is started anywhere in the app, so doFilter is
 * declared for subclasses but never called here.
 */
package lb.library;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class SearchablePinnedHeaderListViewAdapter<T> extends BaseAdapter
        implements SectionIndexer, AbsListView.OnScrollListener {
    private SectionIndexer sectionIndexer;

    public abstract CharSequence getSectionTitle(int sectionIndex);

    public abstract boolean doFilter(T item, CharSequence constraint);

    public abstract ArrayList<T> getOriginalList();

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public int getCount() {
        ArrayList<T> list = getOriginalList();
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return getOriginalList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows the section title in headerView on the first row of a section and hides it on the
     * other rows. A dividerView, when given, is hidden on the last row of a section.
     */
    public void bindSectionHeader(TextView headerView, View dividerView, int position) {
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            headerView.setText(getSectionTitle(section));
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        if (dividerView != null) {
            dividerView.setVisibility(isLastInSection(position) ? View.GONE : View.VISIBLE);
        }
    }

    boolean isLastInSection(int position) {
        return getPositionForSection(getSectionForPosition(position) + 1) == position + 1;
    }

    /**
     * The pinned header's root is a TextView; it gets the title of the section holding position.
     */
    void configurePinnedHeader(View header, int position) {
        ((TextView) header).setText(getSectionTitle(getSectionForPosition(position)));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The header follows the position alone (onScroll), not the scroll state.
    }
}
