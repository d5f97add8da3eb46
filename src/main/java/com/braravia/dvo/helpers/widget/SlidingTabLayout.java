package com.braravia.dvo.helpers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of tabs for a ViewPager, one per page, titled with the adapter's page titles.
 * A coloured bar under the tabs follows the pager while it scrolls, and tapping a tab selects its
 * page. The tab view, indicator colours and even distribution must be set before setViewPager.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    // Keeps a slice of the previous tab visible to the left of the selected one.
    private static final int TITLE_OFFSET_DIPS = 24;

    private final int titleOffset;
    private final SlidingTabStrip tabStrip;

    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the width when there are fewer tabs than would fill it.
        setFillViewport(true);

        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each tab is inflated from layoutResId, and its title goes into the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * The indicator under tab i uses colors[i % colors.length], blended while moving between tabs.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * True gives every tab an equal share of the width; false sizes each tab to its content.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set already. The layout adds its
     * own page listener, so other listeners on the pager keep working.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        populateTabStrip();
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int currentItem = viewPager.getCurrentItem();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
            TextView tabTitleView = tabView.findViewById(tabViewTextViewId);

            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // The selected state lets the tab layout style the current tab with state lists.
            tabView.setSelected(i == currentItem);

            tabStrip.addView(tabView);
        }
    }

    /**
     * Scrolls the row so the tab, moved on by positionOffset pixels, sits near the left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A selection without a drag (a tab tap or setCurrentItem without smooth scroll) moves
            // the indicator at once; during a drag onPageScrolled moves it.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }
    }

    /**
     * The row holding the tab views. It draws the selection indicator along its bottom edge.
     */
    private static class SlidingTabStrip extends LinearLayout {
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

        private final int selectedIndicatorThickness;
        private final Paint selectedIndicatorPaint = new Paint();

        private int[] indicatorColors;
        private int selectedPosition;
        private float selectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            indicatorColors = colors;
            invalidate();
        }

        /**
         * positionOffset is how far (0 to 1) the pager has moved from position towards the next page.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getChildCount() == 0) {
                return;
            }
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = indicatorColors[selectedPosition % indicatorColors.length];

            // Between two tabs the bar spans and colours in proportion to the offset.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View nextTitle = getChildAt(selectedPosition + 1);
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                color = ColorUtils.blendARGB(color, nextColor, selectionOffset);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);
            int height = getHeight();
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }
    }
}
