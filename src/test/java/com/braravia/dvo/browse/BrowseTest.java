/*
 * Exercises the dashboard's browse section: the drawer entry and its three tabs, the favourites
 * grid merged from server and device, its offline error and reload, the path from a collection to
 * a devotion or a purchase, and the monthly archives. The last test drives the archive adapter
 * directly to check how a reused row is bound. Flows start from a signed-in dashboard opened on a
 * given page, and follow carries a tap on to the screen it started.
 */
package com.braravia.dvo.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.viewmodels.data.DevotionDataSource;
import com.braravia.dvo.viewmodels.data.MonthlyArchiveAdapter;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.MonthlyArchive;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.DevotionListingActivity;
import com.braravia.dvo.views.activity.DevotionSelectedContentActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.braravia.dvo.views.activity.SeriesUnderCollectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrowseTest extends BrowseTestCase {

    @Test
    public void theDrawerOpensBrowseOnFavouritesAndBrowsingAfterAPurchaseOpensTheTabAsked() throws Exception {
        DashboardMainActivity dashboard = dashboard(NOAH, NOAH_PASSWORD, "categories");
        openFromDrawer(dashboard, "Browse");
        ViewPager pager = shown(dashboard, R.id.pager);
        // The toolbar title is in upper case, while the drawer entry is not.
        assertEquals("BROWSE", String.valueOf(dashboard.toolbar.getTitle()));
        // The sliding tabs view holds one strip at index 0 whose children are the tab views.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Favourites", "Collections", "Archives"), titles);
        assertEquals(0, pager.getCurrentItem());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The lock of a collection not owned opens its purchase screen; "browse now" after buying
        // it comes back as this result.
        GridView collections = shown(dashboard, R.id.gridview_series);
        // The lock is on the purchase-state area of the second collection's cell, and a click
        // there, not on the cell, must start the purchase screen.
        collections.getChildAt(1).findViewById(R.id.layout_purchase_state).performClick();
        Intent purchase = nextStarted(dashboard);
        assertEquals(ProductPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The purchase screen's result is delivered by hand with the extras it returns, and
        // browse_tab_index 2 asks for the third tab, Archives.
        shadowOf(dashboard).receiveResult(purchase, Activity.RESULT_OK,
                new Intent().putExtra("dialog_finish_type", 1).putExtra("browse_tab_index", 2));
        // The result rebuilds the browse section, so the test waits for a new pager to replace the
        // old one before reading its page.
        idleUntil(() -> dashboard.findViewById(R.id.pager) != pager);
        assertEquals(2, ((ViewPager) shown(dashboard, R.id.pager)).getCurrentItem());
    }

    @Test
    public void leavingBrowseEndsItsTabsAndComingBackShowsThemAgain() throws Exception {
        DashboardMainActivity dashboard = dashboard(NOAH, NOAH_PASSWORD, "browse");
        ViewPager pager = shown(dashboard, R.id.pager);
        // Tab pages are attached after layout, so the test waits for the first one before taking
        // its fragment.
        idleUntil(() -> pager.getChildCount() > 0);
        Fragment tab = FragmentManager.findFragment(pager.getChildAt(0));
        openFromDrawer(dashboard, "Home");
        // Leaving for Home must remove the browse tab fragments rather than keep them attached.
        assertFalse(tab.isAdded());

        openFromDrawer(dashboard, "Browse");
        ((ViewPager) shown(dashboard, R.id.pager)).setCurrentItem(1);
        assertEquals(5, ((GridView) shown(dashboard, R.id.gridview_series)).getCount());
    }

    @Test
    public void favouritesMergeTheServersWithTheDevicesAndATapOpensTheDevotionAsAFavourite() throws Exception {
        User reader = signInNewUser("Lydia Purple", "LydiaPass1");
        // Only the server knows this one.
        addedOnAnotherDevice("20180704", reader);
        // A free devotion kept as a favourite on this device.
        Devotion free = DevotionDataSource.loadFreeDevotions(app).get(0);
        CacheManager.cacheDevotionFavouriteMap(app, Map.of(free.getObjectId(), free));

        DashboardMainActivity dashboard = openDashboardOn("browse");
        GridView grid = shown(dashboard, R.id.gridview_favourite);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            Devotion d = (Devotion) grid.getItemAtPosition(i);
            // A favourite may lack an object id, so its key falls back to the plain id.
            keys.add(d.getObjectId() != null ? d.getObjectId() : d.getId());
        }
        // A set ignores order, so only which devotions appear is compared.
        assertEquals(Set.of("20180704", free.getObjectId()), Set.copyOf(keys));

        tap(grid, keys.indexOf("20180704"));
        DevotionSelectedContentActivity content = follow(dashboard, DevotionSelectedContentActivity.class);
        Toolbar toolbar = content.findViewById(R.id.tool_bar);
        assertEquals("WEDNESDAY, 4 JULY 2018", String.valueOf(toolbar.getTitle()));
        // The favourite action's active icon shows that the opened devotion is marked as a
        // favourite.
        assertEquals(R.drawable.img_icon_favourite_active,
                shadowOf(toolbar.getMenu().findItem(R.id.action_favourite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void favouritesOfflineShowTheErrorAndReloadShowsTheEmptyPanel() throws Exception {
        signInNewUser("Silas Clay", "SilasPass1");
        // Going offline before the dashboard opens makes the favourites load fail and show its
        // error panel with a message.
        setOnline(false);
        DashboardMainActivity dashboard = openDashboardOn("browse");
        idleUntil(() -> dashboard.findViewById(R.id.gridview_favourite) != null);
        // The grid's parent also holds the error and empty panels, so later lookups stay within
        // the favourites page.
        View favourites = (View) dashboard.findViewById(R.id.gridview_favourite).getParent();
        idleUntil(() -> favourites.findViewById(R.id.panel_error).isShown());
        assertTrue(((TextView) favourites.findViewById(R.id.txt_error_msg)).getText().length() > 0);

        setOnline(true);
        favourites.findViewById(R.id.btn_reload).performClick();
        // With the network back, the reload must end on the empty panel.
        idleUntil(() -> favourites.findViewById(R.id.empty_favourite_listing_panel).isShown());
    }

    @Test
    public void aCollectionLeadsThroughItsSeriesToADevotionAndALockedOneToItsPurchase() throws Exception {
        DashboardMainActivity dashboard = dashboard(NOAH, NOAH_PASSWORD, "browse");
        ((ViewPager) shown(dashboard, R.id.pager)).setCurrentItem(1);
        GridView collections = shown(dashboard, R.id.gridview_series);
        assertEquals(5, collections.getCount());

        // Noah owns the first collection.
        tap(collections, 0);
        SeriesUnderCollectionActivity series = follow(dashboard, SeriesUnderCollectionActivity.class);
        GridView seriesGrid = shown(series, R.id.gridview_series);
        assertEquals("Songs of Trust", ((TextView) seriesGrid.getChildAt(0).findViewById(R.id.txt_gift_inventory_name)).getText());
        tap(seriesGrid, 0);
        DevotionListingActivity listing = follow(series, DevotionListingActivity.class);
        ListView devotions = shown(listing, R.id.listview_devotion_listing);
        assertEquals(7, devotions.getCount());
        tap(devotions, 0);
        assertEquals("FRIDAY, 1 MARCH 2019", devotionShown(listing));

        // Not the second one.
        tap(collections, 1);
        series = follow(dashboard, SeriesUnderCollectionActivity.class);
        tap(shown(series, R.id.gridview_series), 0);
        listing = follow(series, DevotionListingActivity.class);
        tap(shown(listing, R.id.listview_devotion_listing), 0);
        // A devotion of an unowned collection shows a dialog instead, and its purchase button
        // leads to the purchase screen with that collection's product selected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_go_purchase).performClick();
        follow(listing, ProductPurchaseActivity.class);
        assertEquals("com.braravia.bibleverses.collection2", DataController.getInstance().getSelectedPurchaseableProduct().getBundleId());

        // The free trial comes last: the free devotions unlocked so far.
        assertEquals("Free trial", ((TextView) collections.getChildAt(4).findViewById(R.id.txt_gift_inventory_name)).getText());
        // The free trial cell opens the devotion listing directly, with no series screen between.
        tap(collections, 4);
        listing = follow(dashboard, DevotionListingActivity.class);
        devotions = shown(listing, R.id.listview_devotion_listing);
        // At least three, since the count grows with the free devotions unlocked so far.
        assertTrue(devotions.getCount() >= 3);
        tap(devotions, 0);
        follow(listing, DevotionSelectedContentActivity.class);
    }

    @Test
    public void theArchivesListYearsAndMonthsAndAMonthLeadsToItsDevotions() throws Exception {
        DashboardMainActivity dashboard = dashboard(NOAH, NOAH_PASSWORD, "browse");
        ((ViewPager) shown(dashboard, R.id.pager)).setCurrentItem(2);
        ListView archive = shown(dashboard, R.id.list);
        // Both start at -1. first2019 keeps the first 2019 row and march2019 the March 2019 row.
        int march2019 = -1, first2019 = -1;
        for (int i = 0; i < archive.getCount(); i++) {
            MonthlyArchive month = (MonthlyArchive) archive.getItemAtPosition(i);
            if (month.getYear() == 2019 && first2019 < 0) first2019 = i;
            if (month.getYear() == 2019 && "March".equals(month.getMonth())) march2019 = i;
        }
        tap(archive, first2019);
        // Child views exist only for rows on screen, so the position is shifted by the first
        // visible one. For example, row 12 with row 10 first visible is child 2.
        TextView header = archive.getChildAt(first2019 - archive.getFirstVisiblePosition()).findViewById(R.id.header_text);
        // The first row of a year must show that year as its header.
        assertTrue(header.isShown());
        assertEquals("2019", header.getText().toString());

        tap(archive, march2019);
        DevotionListingActivity listing = follow(dashboard, DevotionListingActivity.class);
        ListView devotions = shown(listing, R.id.listview_devotion_listing);
        // The month's listing has one devotion per day, and the last of the 31 carries the 31st's
        // label.
        assertEquals(31, devotions.getCount());
        assertEquals("Sunday, 31 March 2019", ((Devotion) devotions.getItemAtPosition(30)).getSermonLabel0());
        tap(devotions, 0);
        assertEquals("FRIDAY, 1 MARCH 2019", devotionShown(listing));
    }

    @Test
    public void anArchiveRowWithoutADevotionKeepsNeitherTheTapNorTheYearOfTheRowItReuses() throws Exception {
        DashboardMainActivity dashboard = dashboard(NOAH, NOAH_PASSWORD, "browse");
        Devotion firstOfMarch = new Devotion();
        firstOfMarch.setDate("2019-03-01 00:00:00");
        firstOfMarch.setPicThumbnail("http://127.0.0.1:18080/img/march.png");
        MonthlyArchiveAdapter adapter = new MonthlyArchiveAdapter(dashboard,
                new ArrayList<>(List.of(archive(2019, "March", firstOfMarch), archive(2018, "December", null))));
        // The row is built with no parent and no view to reuse, and the first archive starts its
        // year, so its header reads 2019.
        View row = adapter.getView(0, null, null);
        assertEquals("2019", ((TextView) row.findViewById(R.id.header_text)).getText().toString());

        // The first row's view is passed back for the second archive, which has no devotion, as a
        // recycling list would do.
        adapter.getView(1, row, null);
        // Starts left over from opening the dashboard are drained, so any start found after the
        // click could only come from it.
        while (nextStarted(dashboard) != null) {
            // screens started earlier are not the ones looked for
        }
        row.performClick();
        assertNull(nextStarted(dashboard));
        // The reused row must keep neither the first archive's click action nor its header, which
        // must be hidden for this archive.
        assertEquals(View.GONE, row.findViewById(R.id.header_text).getVisibility());
    }

    /**
     * A null devotion leaves the archive row without one.
     */
    private static MonthlyArchive archive(int year, String month, Devotion devotion) {
        MonthlyArchive archive = new MonthlyArchive();
        archive.setYear(year);
        archive.setMonth(month);
        archive.setDevotion(devotion);
        return archive;
    }

    /** A favourite added on another device of the user, through the server's own API. */
    private void addedOnAnotherDevice(String devotionId, User user) throws Exception {
        // The template is filled with the base API URL, the devotion id and the user's token, in
        // that order.
        String url = String.format(app.getString(R.string.api_add_favourite_devotion), app.getString(R.string.base_api_url), devotionId, user.getToken());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // An empty JSON object is the body. Reading the status afterwards sends the request, and
        // it must answer 200.
        connection.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }
}
