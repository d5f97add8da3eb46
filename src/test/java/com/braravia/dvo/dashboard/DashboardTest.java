/*
 * Covers the dashboard's navigation: the side drawer and its sections, routing from a push
 * notification click and from a notification's splash screen, and the one-time reminder setup that
 * schedules a daily alarm. Each test signs in and opens the dashboard through DashboardTestCase,
 * which waits until the home page has loaded its devotions. The shown section is read from the
 * fragment in the main content container. Activities the code starts are read back as intents with
 * nextStarted, started or startedOf and then launched by hand. The drawer's open and close
 * animations only take effect when slide advances the clock frame by frame.
 */
package com.braravia.dvo.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.drawerlayout.widget.DrawerLayout;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.NotificationSetupActivity;
import com.braravia.dvo.views.activity.SplashScreenActivity;
import com.braravia.dvo.views.fragment.base.AboutFragment;
import com.braravia.dvo.views.fragment.base.AccountFragment;
import com.braravia.dvo.views.fragment.base.BrowseFragment;
import com.braravia.dvo.views.fragment.base.CategoryFragment;
import com.braravia.dvo.views.fragment.base.HomeFragment;
import com.braravia.dvo.views.fragment.base.MoreAppsFragment;
import com.braravia.dvo.views.fragment.base.ProductListFragment;
import com.onesignal.notifications.activities.NotificationOpenedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

public class DashboardTest extends DashboardTestCase {

    @Test
    public void theDrawerShowsTheProfileAndPlanAndOpensEachSection() throws Exception {
        DashboardMainActivity dashboard = openDashboard("grace@example.com", "GracePass1");
        assertTrue(section(dashboard) instanceof HomeFragment);
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        currentPage(dashboard).performClick(); // shows the toolbar
        assertTrue(dashboard.getSupportActionBar().isShowing());
        // Every ImageButton among the toolbar's children is clicked; the test treats that button
        // as the navigation icon that opens the drawer.
        for (int i = 0; i < dashboard.toolbar.getChildCount(); i++) {
            if (dashboard.toolbar.getChildAt(i) instanceof ImageButton) {
                dashboard.toolbar.getChildAt(i).performClick(); // the navigation icon
            }
        }
        // Without stepping the animation, the drawer would not yet count as open.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(dashboard.findViewById(R.id.list_slidermenu)));

        assertEquals("Grace Hill", ((TextView) dashboard.findViewById(R.id.txt_side_menu_name)).getText().toString());
        assertEquals("Annual Plan, expires on 1 January 2100",
                ((TextView) dashboard.findViewById(R.id.txt_side_menu_plan)).getText().toString());
        // The cover image in the drawer header loads asynchronously, so the test waits for its
        // drawable.
        idleUntil(() -> dashboard.<android.widget.ImageView>findViewById(R.id.img_side_menu_cover).getDrawable() != null);

        // header (profile photo), Home, Browse, Shop, Categories, My Account, More Apps, separator, Feedback, About
        Class<?>[] shown = {AccountFragment.class, HomeFragment.class, BrowseFragment.class, ProductListFragment.class,
                CategoryFragment.class, AccountFragment.class, MoreAppsFragment.class, MoreAppsFragment.class,
                MoreAppsFragment.class, AboutFragment.class};
        ListView menu = dashboard.findViewById(R.id.list_slidermenu);
        // The adapter must hold exactly the ten rows of the expected array, so the loop clicks
        // every row.
        assertEquals(shown.length, menu.getAdapter().getCount());
        for (int i = 0; i < shown.length; i++) {
            // Clicking row 0, the profile header, shows AccountFragment. Rows 7 and 8, the
            // separator and Feedback, leave the More Apps section from row 6 in place, which is
            // why that class repeats.
            shadowOf(menu).performItemClick(i);
            slide(drawer);
            assertEquals("item " + i, shown[i], section(dashboard).getClass());
            // Each row click also closes the drawer, once slide has run the closing animation.
            assertFalse(drawer.isDrawerOpen(menu));
            // Row 8, Feedback, starts a chooser that wraps a mailto email intent, and the email's
            // text carries the signed-in user's address.
            if (i == 8) {
                Intent chooser = nextStarted(dashboard);
                Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("mailto:", email.getDataString());
                assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("grace@example.com"));
            }
        }
    }

    /** Runs the frames of the drawer's slide, which Android draws as they come. */
    private static void slide(DrawerLayout drawer) {
        // Forty frames of 16 ms cover about 640 ms of animation. Each frame advances the clock,
        // then calls computeScroll so the drawer moves its panel.
        for (int frame = 0; frame < 40; frame++) {
            idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void aPushClickOpensItsNavPageInTheActiveDashboard() throws Exception {
        DashboardMainActivity dashboard = openDashboard("grace@example.com", "GracePass1");
        // This is the intent the OneSignal click activity receives: its custom JSON carries a nav
        // value of browse and a notification id of 7.
        Intent click = new Intent(app, NotificationOpenedActivity.class)
                .putExtra("onesignalData", "{\"alert\":\"New in the shop\",\"custom\":"
                        + "\"{\\\"i\\\":\\\"5f8a2b1c-0000-4000-8000-000000000001\\\",\\\"a\\\":{\\\"nav\\\":\\\"browse\\\"}}\"}")
                .putExtra("androidNotificationId", 7);
        launch(NotificationOpenedActivity.class, click);
        // The check is made on the dashboard that was already open, so the click must switch that
        // instance's section to Browse.
        idleUntil(() -> section(dashboard) instanceof BrowseFragment);
    }

    @Test
    public void theSplashOfANotificationOpensItsPageAfterTheUsualStart() throws Exception {
        signIn("grace@example.com", "GracePass1");
        SplashScreenActivity splash = launch(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class)
                .putExtra("from", "notification").putExtra("page", "shop"));
        // The splash waits before moving on, so two seconds of clock pass before polling for the
        // screen it starts.
        idleFor(Duration.ofSeconds(2));
        // The one-element array lets the lambda store the intent it found for use after the wait.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(splash)) != null);
        // The dashboard is launched with the splash's own intent, so the page extra reaches it and
        // selects the shop's ProductListFragment.
        DashboardMainActivity dashboard = launch(DashboardMainActivity.class, next[0]);
        idleUntil(() -> section(dashboard) instanceof ProductListFragment);
    }

    @Test
    public void theFirstDashboardOpensTheReminderSetupOnceWhoseTimeSetsTheDailyReminder() throws Exception {
        DashboardMainActivity first = openDashboard("grace@example.com", "GracePass1");
        // startedOf skips whatever else the first dashboard started and fails if the setup screen
        // was never started.
        NotificationSetupActivity setup = launch(NotificationSetupActivity.class, startedOf(first, NotificationSetupActivity.class));
        TimePicker picker = setup.findViewById(R.id.time_picker);
        picker.setHour(7);
        picker.setMinute(5);
        // Enabling the reminder stores the picked time as 07:05:00 and finishes the setup screen.
        setup.findViewById(R.id.textView_enable_notification).performClick();
        assertTrue(setup.isFinishing());
        assertEquals("07:05:00", CacheManager.getDailyReminder(app));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Among all scheduled alarms, the reminder is found by the action of the intent its
        // PendingIntent wraps.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getScheduledAlarms().stream()
                .filter(a -> "com.android.activity.DAILY_DEVOTION_REMINDER".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
        assertNotNull(daily);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // The alarm repeats once per day at the picked hour and minute.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

        DashboardMainActivity again = launch(DashboardMainActivity.class);
        // Waiting for the home page's devotions means any start made while the second dashboard
        // opened has already been recorded.
        idleUntil(() -> again.freeDevotionList != null);
        // The setup screen must not be started a second time.
        assertNull(started(again, NotificationSetupActivity.class));
    }
}
