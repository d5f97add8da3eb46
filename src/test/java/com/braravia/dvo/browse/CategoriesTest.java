/*
 * Tests paging and opening in a category's devotion list, which is reached either through the
 * dashboard drawer or by launching DevotionsUnderCategoryActivity directly with the category's id
 * and name extras through category(). The next page is triggered the way a user triggers it:
 * scrollToTheEnd jumps to the last row and then dispatches a real upward drag that stops there, so
 * the list's scroll listener sees the scroll come to rest. Page growth is checked by comparing the
 * row count before and after the next page arrives. The offline test switches the network off and
 * back on through setOnline.
 */
package com.braravia.dvo.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.request.DevotionUnderCategoryRequest;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.DevotionsUnderCategoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class CategoriesTest extends BrowseTestCase {

    @Test
    public void aCategoryListsItsDevotionsPageByPageAndOpensOne() throws Exception {
        DashboardMainActivity dashboard = dashboard(GRACE, GRACE_PASSWORD, "browse");
        openFromDrawer(dashboard, "Categories");
        ListView categories = shown(dashboard, R.id.listview_category);
        assertEquals("CATEGORIES", String.valueOf(dashboard.toolbar.getTitle()));
        assertEquals("Faith", ((TextView) categories.getChildAt(0).findViewById(R.id.txt_devotion_category_title)).getText());

        tap(categories, 0);
        DevotionsUnderCategoryActivity faith = follow(dashboard, DevotionsUnderCategoryActivity.class);
        assertEquals("FAITH", String.valueOf(faith.toolbar.getTitle()));
        ListView devotions = shown(faith, R.id.listview_devotion_category_option_listing);
        // The count is taken once the first page has filled the list, because shown waits for at
        // least one row.
        int firstPage = devotions.getCount();
        scrollToTheEnd(devotions);
        idleUntil(() -> devotions.getCount() > firstPage);
        // Worked example: a first page of 11 rows must grow to 21. The last test shows that the
        // row at position firstPage-1 holds the second page's first devotion, so the first page's
        // last counted row is not kept as a devotion.
        assertEquals(2 * (firstPage - 1) + 1, devotions.getCount());

        // The label is read before the tap, because the devotion screen's toolbar shows it
        // upper-cased.
        String label = ((Devotion) devotions.getItemAtPosition(0)).getSermonLabel0();
        tap(devotions, 0);
        assertEquals(label.toUpperCase(), devotionShown(faith));
    }

    @Test
    public void aLockedDevotionNotOnSaleYetSaysSoAndAnEmptyCategoryHasNoRecords() throws Exception {
        // No dashboard is opened here; signing in is enough, because category() launches the
        // listing screen directly.
        signIn(NOAH, NOAH_PASSWORD);
        DevotionsUnderCategoryActivity faith = category(1, "Faith");
        // The newest days belong to a half-year whose archive is not on sale yet.
        tap(shown(faith, R.id.listview_devotion_category_option_listing), 0);
        // The latest dialog is the one the tap on the locked row opened; only a fragment of its
        // text is checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.txt_date_item_available_for_purchase)).getText().toString().contains("not yet available"));

        // Category 4 returns no devotions for this user, so the message view appears in place of
        // rows, and the reload button must stay hidden.
        DevotionsUnderCategoryActivity peace = category(4, "Peace");
        TextView message = shown(peace, R.id.txt_error_msg);
        assertEquals(app.getString(R.string.msg_no_records_found), message.getText().toString());
        assertFalse(peace.findViewById(R.id.btn_reload).isShown());
    }

    @Test
    public void stopsAtTheBottomWhileTheNextPageLoadsAskForItOnce() throws Exception {
        signIn(GRACE, GRACE_PASSWORD);
        ListView devotions = shown(category(1, "Faith"), R.id.listview_devotion_category_option_listing);
        int firstPage = devotions.getCount();
        // Jumping to the last row without a drag leaves the two hand-made idle stops below as the
        // only triggers for the next page.
        devotions.setSelection(firstPage - 1);
        idleFor(Duration.ofMillis(100));
        // two stops at the bottom before the page asked for at the first has come
        AbsListView.OnScrollListener list = shadowOf(devotions).getOnScrollListener();
        // The listener is called directly, twice, with no idling in between, so the second stop
        // arrives while the first page request is still pending.
        list.onScrollStateChanged(devotions, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(devotions, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> devotions.getCount() > firstPage);
        // The extra second gives a duplicate request time to land; a second page added twice would
        // push the count past the expected value.
        waitFor(Duration.ofSeconds(1));
        assertEquals(2 * (firstPage - 1) + 1, devotions.getCount());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainAtTheNextStopAtTheBottom() throws Exception {
        signIn(GRACE, GRACE_PASSWORD);
        ListView devotions = shown(category(1, "Faith"), R.id.listview_devotion_category_option_listing);
        int firstPage = devotions.getCount();
        // Going offline makes the drag's page request fail; setOnline keeps the current network
        // infos so they can be restored.
        setOnline(false);
        scrollToTheEnd(devotions);
        // The wait lets the failed request settle before the network comes back.
        waitFor(Duration.ofSeconds(1));
        setOnline(true);
        // A second stop at the bottom must ask again for the same page, not skip ahead.
        scrollToTheEnd(devotions);
        idleUntil(() -> devotions.getCount() > firstPage);
        // Page 2 of category 1 is fetched straight from the network on the test thread. Its first
        // date must match the first new row, which proves the retried page was page 2.
        Devotion[] secondPage = new DevotionUnderCategoryRequest(app, 1, 2).loadDataFromNetwork();
        assertEquals(secondPage[0].getDate(), ((Devotion) devotions.getItemAtPosition(firstPage - 1)).getDate());
    }

    /** The category's screen as its row in the list opens it. */
    private DevotionsUnderCategoryActivity category(int id, String title) {
        // The extras are the ones the category row puts: a literal category_id key and the name
        // under a string-resource key.
        return launch(DevotionsUnderCategoryActivity.class, new Intent(app, DevotionsUnderCategoryActivity.class)
                .putExtra("category_id", id).putExtra(app.getString(R.string.bundle_key_category_name), title));
    }

    /** The list scrolled to its last row, then a finger's drag that stops there. */
    private static void scrollToTheEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        idleFor(Duration.ofMillis(100));
        // Worked example: for a list 800 pixels high, the finger goes down at y 600 and moves up
        // to y 200 at mid-width, which scrolls the content towards its end.
        int x = list.getWidth() / 2, from = list.getHeight() * 3 / 4, to = list.getHeight() / 4;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from, 0));
        // There are ten moves 50 ms apart, each covering a tenth of the distance; for i=5 the
        // finger is at y 400 after 250 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + 50 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        // The finger lifts 100 ms after the last move, at the final point, which ends the gesture
        // so the list can report that scrolling has stopped.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 600, MotionEvent.ACTION_UP, x, to, 0));
        // The half second lets the scroll state changes and any page request they start be
        // processed.
        idleFor(Duration.ofMillis(500));
    }
}
