package com.braravia.dvo.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.R;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.DevotionSelectedContentActivity;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Opening the dashboard's sections, following the screens they start, tapping rows. */
abstract class BrowseTestCase extends AppTestCase {

    static final String NOAH = "noah@example.com", NOAH_PASSWORD = "NoahPass1";
    static final String GRACE = "grace@example.com", GRACE_PASSWORD = "GracePass1";

    /** A fresh process: no favourites of an earlier test's user held in memory. */
    DashboardMainActivity dashboard(String email, String password, String page) throws Exception {
        signIn(email, password);
        return openDashboardOn(page);
    }


    static void openFromDrawer(DashboardMainActivity dashboard, String title) {
        tapDrawerItem(dashboard, title);
        idleFor(Duration.ofMillis(100));
    }

    /** The view, once it is shown and, for a list or grid, holds its rows. */
    static <T extends View> T shown(Activity activity, int id) {
        idleUntil(() -> {
            View v = activity.findViewById(id);
            return v != null && v.isShown() && (!(v instanceof AdapterView) || ((AdapterView<?>) v).getCount() > 0);
        });
        return activity.findViewById(id);
    }

    /** Taps a row or cell of a list or grid, scrolled into view first. */
    static void tap(AdapterView<?> list, int position) {
        list.setSelection(position);
        idleFor(Duration.ofMillis(100));
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        idleFor(Duration.ofMillis(100));
    }

    /** The screen that the given one started last, of the given type, launched as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** The devotion screen opened from a list: its title, the day label of the devotion. */
    static String devotionShown(Activity from) {
        DevotionSelectedContentActivity content = follow(from, DevotionSelectedContentActivity.class);
        return String.valueOf(((Toolbar) content.findViewById(R.id.tool_bar)).getTitle());
    }

    private NetworkInfo[] networks;
    private NetworkInfo activeNetwork;

    /** The device loses its network (RoboSpice then fails every request), or gets it back. */
    void setOnline(boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (online) {
            for (NetworkInfo network : networks) {
                shadowOf(cm).setNetworkInfo(network.getType(), network);
            }
            shadowOf(cm).setActiveNetworkInfo(activeNetwork);
        } else {
            networks = cm.getAllNetworkInfo();
            activeNetwork = cm.getActiveNetworkInfo();
            for (NetworkInfo network : networks) {
                shadowOf(cm).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
            }
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }
}
