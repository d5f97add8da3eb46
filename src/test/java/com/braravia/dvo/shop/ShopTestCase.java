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
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.RegisterAppleUserRequest;
import com.braravia.dvo.views.activity.DashboardMainActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The shop's screens as the dashboard opens them, and the accounts that use them. */
abstract class ShopTestCase extends AppTestCase {

    /** A new process has no home pages that another test's dashboard loaded. */
    /**
     * A new account, with no plan and nothing bought, signed in through the server's Sign in with
     * Apple pages and the app's own RegisterAppleUserRequest, and cached as the app caches it.
     */
    protected User signInNewUser() throws Exception {
        String email = "shopper" + System.nanoTime() + "@example.com";
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.base_api_url) + "/apple-login/callback").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("name=Sam+Shopper&email=" + email).getBytes(StandardCharsets.UTF_8));
        }
        String location = c.getHeaderField("Location");
        JSONObject params = new JSONObject().put("auth_id", location.substring(location.indexOf("auth_id=") + 8));
        User user = new RegisterAppleUserRequest(app, params).loadDataFromNetwork().getUser();
        CacheManager.cacheLoginUser(app, user);
        return user;
    }

    /**
     * The dashboard opened on a section by a notification's page, as DVOApplication opens it
     * (home would also load the devotions pager, which another job covers).
     */
    protected static DashboardMainActivity openDashboardOn(String page) {
        return launch(DashboardMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), DashboardMainActivity.class)
                .putExtra("from", "notification").putExtra("page", page));
    }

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
