/*
 * Stand-in for PinnedHeaderListView of the lb.library pinned-header list view, written from the
 * app's calls (MonthlyArchiveFragment, MonthlyArchiveAdapter) because no registry serves that
 * library. A ListView that draws the current section's header view pinned at its top. The
 * SearchablePinnedHeaderListViewAdapter, set as the scroll listener, tells it which section that
 * is; the header is pushed up when the next section's first row reaches it, and fades while it is
 * pushed unless header transparency changes are turned off.
 */
package lb.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    private View headerView;
    private boolean headerVisible;
    private int headerTop;
    private boolean enableHeaderTransparencyChanges = true;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    public void setEnableHeaderTransparencyChanges(boolean enable) {
        enableHeaderTransparencyChanges = enable;
    }

    /**
     * Shows the header of the section holding position, the first visible row.
     */
    void configureHeaderView(int position) {
        ListAdapter adapter = getAdapter();
        if (headerView == null || getChildCount() == 0 || !(adapter instanceof SearchablePinnedHeaderListViewAdapter)) {
            headerVisible = false;
            return;
        }
        SearchablePinnedHeaderListViewAdapter<?> pinnedAdapter = (SearchablePinnedHeaderListViewAdapter<?>) adapter;
        pinnedAdapter.configurePinnedHeader(headerView, position);
        // the header keeps its own layout width, as a row's child of the list would
        headerView.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                0, headerView.getLayoutParams().width), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = headerView.getMeasuredHeight();
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerHeight);
        int firstRowBottom = getChildAt(0).getBottom();
        headerTop = pinnedAdapter.isLastInSection(position) && firstRowBottom < headerHeight
                ? firstRowBottom - headerHeight : 0;
        headerVisible = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            int saveCount = canvas.save();
            canvas.translate(0, headerTop);
            int headerHeight = headerView.getHeight();
            if (enableHeaderTransparencyChanges && headerTop < 0) {
                canvas.saveLayerAlpha(0, 0, getWidth(), headerHeight, 255 * (headerHeight + headerTop) / headerHeight);
            }
            headerView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
