package com.braravia.dvo.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.viewmodels.data.GiftInventoryViewPagerAdapter;
import com.braravia.dvo.viewmodels.data.HalfYearArchiveListingViewPagerAdapter;
import com.braravia.dvo.viewmodels.data.ProductAdapter;
import com.braravia.dvo.viewmodels.model.ProductInfo;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.CollectionListingActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.HalfYearArchiveListingActivity;
import com.braravia.dvo.views.activity.LaunchScreenActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.braravia.dvo.views.activity.PurchaseShopifyActivity;
import com.braravia.dvo.views.activity.ShopifyDetailActivity;
import com.braravia.dvo.views.fragment.base.ProductListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ShopTest extends ShopTestCase {

    @Test
    public void theShopFromTheDrawerListsThePlansTheHalfYearArchivesAndTheCollections() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        DashboardMainActivity dashboard = openDashboardOn("about");
        tapDrawerItem(dashboard, Constant.NAVIGATION_DRAWER_SHOP);
        ListView list = waitForShop(dashboard);

        assertEquals(Arrays.asList("Annual plan", "Monthly plan", "Half-year archives", "Collections"),
                titles(list, R.id.txt_purchase_item_title));
        View annual = cell(list, 0);
        View monthly = cell(list, 1);
        assertEquals("Billed once a year", ((TextView) annual.findViewById(R.id.txt_purchase_item_desc)).getText().toString());
        // the savings row on the annual plan, Subscribe on the monthly plan of a user without one
        assertEquals(View.VISIBLE, annual.findViewById(R.id.linearLayout_save_anual).getVisibility());
        assertEquals(View.GONE, annual.findViewById(R.id.btnSubscribe).getVisibility());
        assertEquals(View.GONE, monthly.findViewById(R.id.linearLayout_save_anual).getVisibility());
        assertEquals(View.VISIBLE, monthly.findViewById(R.id.btnSubscribe).getVisibility());
    }

    @Test
    public void aPlanWithoutANameIsListedAndOpensItsPurchaseUnderItsDescription() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        DashboardMainActivity dashboard = openShop();
        ProductInfo weekly = new ProductInfo();
        weekly.setDescription("Billed every week");
        weekly.setProductType("weekly");
        ProductListFragment shop = (ProductListFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.main_content);
        View row = new ProductAdapter(dashboard, shop, List.of(weekly)).getView(0, null, waitForShop(dashboard));

        assertEquals("", ((TextView) row.findViewById(R.id.txt_purchase_item_title)).getText().toString());
        assertEquals("Billed every week", ((TextView) row.findViewById(R.id.txt_purchase_item_desc)).getText().toString());
        clickAndGetStarted(dashboard, row, ProductPurchaseActivity.class);
        assertEquals("Billed every week", DataController.getInstance().getSelectedPurchaseableProduct().getTitle());
    }

    @Test
    public void withoutAConnectionTheShopShowsItsErrorPanelAndReloadLoadsIt() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        DashboardMainActivity dashboard = openDashboardOn("about");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        setConnected(connectivity, false);

        dashboard.handleRedirection("shop");
        View[] shop = new View[1];
        idleUntil(() -> (shop[0] = shopView(dashboard)) != null && shop[0].findViewById(R.id.panel_error).getVisibility() == View.VISIBLE);
        ListView list = shop[0].findViewById(R.id.listview_product_listing);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(((TextView) shop[0].findViewById(R.id.txt_error_msg)).getText().length() > 0);

        setConnected(connectivity, true);
        shop[0].findViewById(R.id.btn_reload).performClick();
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shop[0].findViewById(R.id.panel_error).getVisibility());
        assertEquals(4, list.getAdapter().getCount());
    }

    private static void setConnected(ConnectivityManager connectivity, boolean connected) {
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    private static View shopView(DashboardMainActivity dashboard) {
        Fragment shop = dashboard.getSupportFragmentManager().findFragmentById(R.id.main_content);
        return shop instanceof ProductListFragment ? shop.getView() : null;
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOutFromTheShop() throws Exception {
        User user = signIn("noah@example.com", "NoahPass1");
        DashboardMainActivity dashboard = openDashboardOn("about");
        user.setToken("token-the-server-never-issued");
        CacheManager.cacheLoginUser(app, user);

        dashboard.handleRedirection("shop");
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(dashboard)) != null
                && next[0].getComponent().getClassName().equals(LaunchScreenActivity.class.getName()));
        assertNull(CacheManager.getCachedLoginUser(app));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theArchiveShopHasATabAYearWithPricesAndTicksAndOpensThePurchaseOfAnUnboughtHalf() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        DashboardMainActivity dashboard = openShop();
        ListView list = waitForShop(dashboard);
        Intent intent = clickAndGetStarted(dashboard,
                cellTitled(list, R.id.txt_purchase_item_title, "Half-year archives"), HalfYearArchiveListingActivity.class);

        HalfYearArchiveListingActivity archives = launch(HalfYearArchiveListingActivity.class, intent);
        ViewPager pager = archives.findViewById(R.id.pager);
        HalfYearArchiveListingViewPagerAdapter tabs = (HalfYearArchiveListingViewPagerAdapter) pager.getAdapter();
        assertEquals(9, tabs.getCount());
        assertEquals("2021", tabs.getPageTitle(0));
        assertEquals("2013", tabs.getPageTitle(8));

        // the 2019 tab: Noah owns its first half
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) archives.findViewById(R.id.tabs)).getChildAt(0);
        tabStrip.getChildAt(2).performClick();
        idleUntil(() -> tabs.getItemAt(2) != null && tabs.getItemAt(2).getView() != null);
        assertEquals(2, pager.getCurrentItem());
        GridView grid = tabs.getItemAt(2).getView().findViewById(R.id.half_year_archive_list_gridview);
        assertEquals(Arrays.asList("January-June 2019", "July-December 2019", "Year 2019"), titles(grid, R.id.txt_gift_inventory_name));
        View owned = cell(grid, 0);
        View second = cell(grid, 1);
        assertEquals(View.VISIBLE, owned.findViewById(R.id.img_purchase_state).getVisibility());
        assertEquals(View.GONE, owned.findViewById(R.id.txt_product_price).getVisibility());
        assertEquals("US$4.99", ((TextView) second.findViewById(R.id.txt_product_price)).getText().toString());
        assertEquals("US$8.99", ((TextView) cell(grid, 2).findViewById(R.id.txt_product_price)).getText().toString());

        owned.performClick();
        assertEquals(archives.getString(R.string.msg_archive_purchased), ShadowToast.getTextOfLatestToast());
        clickAndGetStarted(archives, second, ProductPurchaseActivity.class);
        PurchaseInfo selected = DataController.getInstance().getSelectedPurchaseableProduct();
        assertEquals("July-December 2019", selected.getTitle());
        assertEquals("com.braravia.bibleverses.h22019", selected.getBundleId());
        assertEquals("4.99", selected.getPrice());
    }

    @Test
    public void theArchiveShopRecreatedShowsItsYearAgainAndAfterANewProcessItsToolbarAlone() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        DashboardMainActivity dashboard = openShop();
        Intent intent = clickAndGetStarted(dashboard,
                cellTitled(waitForShop(dashboard), R.id.txt_purchase_item_title, "Half-year archives"), HalfYearArchiveListingActivity.class);
        ActivityController<HalfYearArchiveListingActivity> archives =
                Robolectric.buildActivity(HalfYearArchiveListingActivity.class, intent).setup().visible();

        archives.recreate();
        ViewPager pager = archives.get().findViewById(R.id.pager);
        HalfYearArchiveListingViewPagerAdapter tabs = (HalfYearArchiveListingViewPagerAdapter) pager.getAdapter();
        idleUntil(() -> tabs.getItemAt(0) != null && tabs.getItemAt(0).getView() != null);
        GridView grid = tabs.getItemAt(0).getView().findViewById(R.id.half_year_archive_list_gridview);
        assertEquals(Arrays.asList("January-June 2021", "July-December 2021", "Year 2021"), titles(grid, R.id.txt_gift_inventory_name));

        // A new process no longer holds the archives: the screen shows its toolbar alone.
        DataController.getInstance().setHalfYearArchiveMapping(null);
        archives.recreate();
        assertNull(((ViewPager) archives.get().findViewById(R.id.pager)).getAdapter());
    }

    @Test
    public void theCollectionShopListsTheCollectionsNotBoughtAndOpensTheirPurchase() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        DashboardMainActivity dashboard = openShop();
        ListView list = waitForShop(dashboard);
        Intent intent = clickAndGetStarted(dashboard,
                cellTitled(list, R.id.txt_purchase_item_title, "Collections"), CollectionListingActivity.class);

        CollectionListingActivity collections = launch(CollectionListingActivity.class, intent);
        GridView grid = collections.findViewById(R.id.gridview_series);
        // Noah owns the first collection
        assertEquals(Arrays.asList("Letters of Hope", "Words of Love", "Walking in Faith"), titles(grid, R.id.txt_gift_inventory_name));
        assertEquals("US$3.99", ((TextView) cell(grid, 0).findViewById(R.id.txt_product_price)).getText().toString());

        Intent purchase = clickAndGetStarted(collections, cell(grid, 0), ProductPurchaseActivity.class);
        assertEquals(app.getString(R.string.bundle_value_shop), purchase.getStringExtra(app.getString(R.string.bundle_key_purchase_type)));
        PurchaseInfo selected = DataController.getInstance().getSelectedPurchaseableProduct();
        assertEquals("Letters of Hope", selected.getTitle());
        assertEquals("com.braravia.bibleverses.collection2", selected.getBundleId());
    }

    /**
     * No screen of the app hosts the gift inventory pager; its pages are shown here in the
     * dashboard's content area, where the sent page's link expects to be.
     */
    @Test
    public void theGiftInventoryPagesShowTheirEmptyPanelsAndTheSentPageLinksToTheShop() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        DashboardMainActivity dashboard = openDashboardOn("about");
        GiftInventoryViewPagerAdapter pages = new GiftInventoryViewPagerAdapter(dashboard.getSupportFragmentManager(),
                new String[]{"Received", "Sent"});

        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, pages.getItem(0)).commitNow();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.empty_received_gift_listing_panel).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.gift_inventory_listing_gridview).getVisibility());

        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, pages.getItem(1)).commitNow();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.empty_sent_gift_listing_panel).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.gift_inventory_listing_listview).getVisibility());
        dashboard.findViewById(R.id.txt_buy_gift_today).performClick();
        ListView shop = waitForShop(dashboard);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProductListFragment);
        assertEquals(4, shop.getAdapter().getCount());
    }

    @Test
    public void theShopifyListingShowsACellAProductOfTheCountryAndACellOpensTheDetailStillLoading() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        PurchaseShopifyActivity shopify = launch(PurchaseShopifyActivity.class);
        GridView grid = shopify.findViewById(R.id.gridview_shopify_products);
        idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());

        while (nextStarted(shopify) != null) {
            // nothing else is looked for
        }
        grid.performItemClick(cell(grid, 0), 0, 0);
        Intent detail = nextStarted(shopify);
        assertEquals(ShopifyDetailActivity.class.getName(), detail.getComponent().getClassName());
        ShopifyDetailActivity detailScreen = launch(ShopifyDetailActivity.class, detail);
        assertEquals(View.VISIBLE, detailScreen.findViewById(R.id.layout_data_loading).getVisibility());
    }
}
