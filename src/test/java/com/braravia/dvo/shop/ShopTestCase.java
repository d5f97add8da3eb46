package com.braravia.dvo.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.R;
import com.braravia.dvo.views.activity.DashboardMainActivity;

import java.util.ArrayList;
import java.util.List;

/** The shop's screens as the dashboard opens them. */
abstract class ShopTestCase extends AppTestCase {

    /** The dashboard on the shop, by the notification page "shop", with its listing loaded. */
    protected static DashboardMainActivity openShop() {
        DashboardMainActivity dashboard = openDashboardOn("shop");
        waitForShop(dashboard);
        return dashboard;
    }

    protected static ListView waitForShop(Activity dashboard) {
        ListView[] list = new ListView[1];
        idleUntil(() -> (list[0] = dashboard.findViewById(R.id.listview_product_listing)) != null
                && list[0].getVisibility() == View.VISIBLE && list[0].getAdapter() != null);
        return list[0];
    }

    /** The titles of the adapter's cells, in order. */
    protected static List<String> titles(AdapterView<?> list, int titleId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) cell(list, i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /** The cell the list shows at the position, as its adapter binds it. */
    protected static View cell(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static View cellTitled(AdapterView<?> list, int titleId, String title) {
        int position = titles(list, titleId).indexOf(title);
        assertNotEquals(title + " is not listed", -1, position);
        return cell(list, position);
    }

    /** Clicks the view and returns the screen that this started. */
    protected static Intent clickAndGetStarted(Activity from, View view, Class<? extends Activity> expected) {
        while (nextStarted(from) != null) {
            // screens started earlier (the first-run reminder setup) are not the ones looked for
        }
        view.performClick();
        idleUntil(() -> true);
        Intent started = nextStarted(from);
        assertNotNull("nothing was started", started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }
}
