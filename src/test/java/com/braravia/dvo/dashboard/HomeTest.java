/*
 * Robolectric tests of the dashboard's home pager, run against the signed-in test accounts set up
 * by the shared test case. Each test opens the dashboard, moves through the pager with simulated
 * drags or clicks, and then checks the toolbar title, the page shown and the activity or dialog
 * that gets started. The purchase tests also read the product chosen in the DataController
 * singleton. The install time set on the shadow package manager decides whether the free trial is
 * still running or has ended. The swipe helper goes through the pager's own drag and settle
 * handling rather than setting the page directly.
 */
package com.braravia.dvo.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.DevotionContentActivity;
import com.braravia.dvo.views.activity.LaunchScreenActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;
import com.braravia.dvo.views.activity.SplashScreenActivity;
import com.braravia.dvo.views.fragment.DevotionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class HomeTest extends DashboardTestCase {

    /** A finger swipe across the pager: +1 to the next page, -1 to the one before. */
    private static void swipe(ViewPager pager, int direction) {
        // There are ten drag steps, and each moves the content one fifteenth of the width against
        // the direction, so two thirds of a page in all. Each step is spaced by 10 ms of looper
        // time so the drag events carry advancing times. For example, direction +1 on a 900 px
        // pager drags by -60 px ten times, which pulls the next page in.
        pager.beginFakeDrag();
        for (int step = 0; step < 10; step++) {
            idleFor(Duration.ofMillis(10));
            pager.fakeDragBy(-direction * pager.getWidth() / 15f);
        }
        pager.endFakeDrag();
        // After the drag ends, the pager settles by scrolling. Forty 16 ms frames give it 640 ms
        // of looper time, and computeScroll is called each frame to step the scroller toward the
        // chosen page.
        for (int frame = 0; frame < 40; frame++) {
            idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static String title(DashboardMainActivity dashboard) {
        return dashboard.toolbar.getTitle().toString();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void thePagerOpensOnTodaysDevotionFollowsSwipesAndEndsOnThePlansCountdown() throws Exception {
        DashboardMainActivity dashboard = openDashboard("grace@example.com", "GracePass1");
        ViewPager pager = dashboard.devotionViewPager;
        // The list ends with one status entry after today's devotion, so today sits at size minus
        // 2. With six entries, today is index 4 and the countdown page is index 5.
        int latest = dashboard.freeDevotionList.size() - 2;
        Devotion today = dashboard.freeDevotionList.get(latest);
        assertEquals(latest, pager.getCurrentItem());
        // getDate holds epoch seconds as text, so dividing by 86400 gives the epoch day; a value
        // of 172800 gives day 2.
        assertEquals(LocalDate.now(), LocalDate.ofEpochDay(Long.parseLong(today.getDate()) / 86400));
        // The title is the devotion's first sermon label in upper case.
        assertEquals(today.getSermonLabel0().toUpperCase(), title(dashboard));

        // One swipe back and then two forward end one page past today, on the status page.
        swipe(pager, -1);
        assertEquals(latest - 1, pager.getCurrentItem());
        assertEquals(dashboard.freeDevotionList.get(latest - 1).getSermonLabel0().toUpperCase(), title(dashboard));
        swipe(pager, 1);
        swipe(pager, 1);
        assertEquals(latest + 1, pager.getCurrentItem());

        // the last page: the plan is active, the next devotion comes at midnight
        assertTrue(dashboard.getCurrentActiveDevotion().isSubscriptionActive());
        View status = currentPage(dashboard);
        // Three seconds of looper time let the countdown update its text before it is read.
        idleFor(Duration.ofSeconds(3));
        // The heading names tomorrow by month name and day number, formatted here in US English.
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MMMM d", Locale.US)),
                text(status, R.id.next_day_title));
        String[] hms = text(status, R.id.timerText).split(":");
        // The "HH:MM:SS" timer text is converted to seconds, so "02:15:30" gives 7200 + 900 + 30 =
        // 8130.
        int shown = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        // These are the seconds left until midnight by the wall clock; at 21:44:30 that is 86400 -
        // 78270 = 8130.
        int toMidnight = 86400 - LocalTime.now().toSecondOfDay();
        // Five seconds of slack absorb the time between the timer's last update and this read.
        assertTrue(shown + " vs " + toMidnight, Math.abs(shown - toMidnight) <= 5);

        status.findViewById(R.id.btn_buy_annual_plan).performClick(); // tell a friend
        // The started intent wraps the email in EXTRA_INTENT, as a chooser does, so the action and
        // subject are read from the inner intent.
        Intent email = nextStarted(dashboard).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(app.getString(R.string.dvo_tell_friends_email_title), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutAPlanTheFreeDevotionsEndOnTheTrialPageWhoseButtonOpensTheMonthlyPlan() throws Exception {
        // installed today: the first three free devotions are open
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        // With the install time set to now, the list holds three free days plus the trial page,
        // four entries in all, and the pager opens on the third day at index 2.
        DashboardMainActivity dashboard = openDashboard("noah@example.com", "NoahPass1");
        ViewPager pager = dashboard.devotionViewPager;
        assertEquals(4, dashboard.freeDevotionList.size());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("DAY 3", title(dashboard));

        swipe(pager, 1);
        // One swipe forward reaches the trial entry that follows the third day.
        assertTrue(dashboard.getCurrentActiveDevotion().isOnTrialContent());
        View trial = currentPage(dashboard);
        assertEquals("You are on your free trial", text(trial, R.id.txt_ended_title));
        trial.findViewById(R.id.panel_trial_buy_monthly_plan).performClick();
        Intent purchase = startedOf(dashboard, ProductPurchaseActivity.class);
        // The purchase screen gets "home" as its purchase type, and the monthly product is left
        // selected in the DataController singleton.
        assertEquals("home", purchase.getStringExtra(app.getString(R.string.bundle_key_purchase_type)));
        assertEquals(app.getString(R.string.product_monthly_bundle_id),
                DataController.getInstance().getSelectedPurchaseableProduct().getBundleId());

        // The trial page's back arrow returns the pager to the last free day and restores its
        // title.
        trial.findViewById(R.id.img_back_prev_view).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("DAY 3", title(dashboard));
    }

    @Test
    public void afterTheTrialTheDashboardFromTheSplashShowsTheStatusDialogWhoseButtonOpensTheAnnualPlan() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - Duration.ofDays(40).toMillis(); // the trial has ended
        // The test starts from the splash, as a fresh launch does. Two seconds of looper time pass
        // before it polls for the activity the splash starts.
        signIn("noah@example.com", "NoahPass1");
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        idleFor(Duration.ofSeconds(2));
        // A one-element array carries the intent out of the lambda, which can only read
        // effectively final locals.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(splash)) != null);
        // The dashboard is launched with the splash's own intent, so any extras it carries reach
        // it.
        DashboardMainActivity dashboard = launch(DashboardMainActivity.class, next[0]);
        // The list's last entry marks the ended trial, and the dashboard shows the status dialog
        // for it as it opens.
        assertTrue(dashboard.freeDevotionList.get(dashboard.freeDevotionList.size() - 1).isTrialEnded());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your free trial has ended", ((TextView) dialog.findViewById(R.id.txt_ended_title)).getText().toString());
        // The annual plan button closes the dialog, starts the purchase screen and selects the
        // annual product.
        dialog.findViewById(R.id.btn_buy_annual_plan).performClick();
        assertFalse(dialog.isShowing());
        startedOf(dashboard, ProductPurchaseActivity.class);
        assertEquals(app.getString(R.string.product_annaul_bundle_id),
                DataController.getInstance().getSelectedPurchaseableProduct().getBundleId());
    }

    @Test
    public void theReadButtonOpensTheDevotionsTextWhoseFontSizeIsChangedAndKept() throws Exception {
        DashboardMainActivity dashboard = openDashboard("grace@example.com", "GracePass1");
        Devotion today = dashboard.getCurrentActiveDevotion();
        // Tapping the page reveals the read button, which is clicked next.
        currentPage(dashboard).performClick(); // shows the read button
        dashboard.viewDevotionActionBtn.performClick();
        Intent read = startedOf(dashboard, DevotionContentActivity.class);

        DevotionContentActivity content = launch(DevotionContentActivity.class, read);
        TextView label = content.findViewById(R.id.txt_sermon_label_0);
        assertEquals(today.getSermonLabel0(), label.getText().toString());
        assertEquals(today.getSermonLabel3(), text(content.getWindow().getDecorView(), R.id.txt_sermon_label_3));
        assertEquals(today.getDetails(), text(content.getWindow().getDecorView(), R.id.txt_devotion_details));
        float size = label.getTextSize();
        content.findViewById(R.id.btn_font_size_increase).performClick();
        float larger = label.getTextSize();
        assertTrue(larger > size);

        // A second content screen opened with the same intent starts at the enlarged size, so the
        // size is kept outside the activity.
        TextView labelAgain = launch(DevotionContentActivity.class, read).findViewById(R.id.txt_sermon_label_0);
        assertEquals(larger, labelAgain.getTextSize(), 0.01f);
        // One step of decrease on the first screen brings the text back to its original size,
        // within 0.01 px.
        content.findViewById(R.id.btn_font_size_decrease).performClick();
        assertEquals(size, label.getTextSize(), 0.01f);
    }

    @Test
    public void theDashboardRecreatedOnARotationShowsItsDevotionPagesAgain() throws Exception {
        signIn("grace@example.com", "GracePass1");
        // The activity is built with a controller rather than the shared helpers, so that recreate
        // can rebuild it the way a configuration change does.
        ActivityController<DashboardMainActivity> controller =
                Robolectric.buildActivity(DashboardMainActivity.class, new Intent(app, DashboardMainActivity.class)).setup().visible();
        idleUntil(() -> controller.get().freeDevotionList != null);

        // recreate destroys and rebuilds the activity; controller.get then returns the new
        // instance, whose list has to load again.
        controller.recreate();
        DashboardMainActivity dashboard = controller.get();
        idleUntil(() -> dashboard.freeDevotionList != null);
        idleFor(Duration.ofMillis(100));
        ViewPager pager = dashboard.devotionViewPager;
        // Every page the pager holds must have hidden its loading indicator, which shows the
        // recreated pages finished loading.
        assertTrue(pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.progress_loading).getVisibility());
        }
    }

    @Test
    public void leavingHomeEndsItsDevotionPages() throws Exception {
        DashboardMainActivity dashboard = openDashboard("grace@example.com", "GracePass1");
        // The current page's fragment is taken before the drawer switches away, so the test can
        // check afterwards that it was removed.
        currentPage(dashboard);
        DevotionFragment page = dashboard.devotionImageAdapter.getFragmentAtPosition(dashboard.devotionViewPager.getCurrentItem());
        tapDrawerItem(dashboard, "Browse");
        idleFor(Duration.ofMillis(100));
        // Choosing Browse in the drawer detaches the home page's fragment.
        assertFalse(page.isAdded());
    }

    @Test
    public void aRefusedTokenLogsTheUserOutOfTheDashboard() throws Exception {
        // The cached user gets a token the server refuses, so the dashboard's request with it
        // fails.
        User user = signIn("grace@example.com", "GracePass1");
        user.setToken("no-longer-valid");
        CacheManager.cacheLoginUser(app, user);
        DashboardMainActivity dashboard = launch(DashboardMainActivity.class);
        // After the refusal, the dashboard finishes itself, starts the launch screen and clears
        // the cached user.
        idleUntil(() -> dashboard.isFinishing());
        startedOf(dashboard, LaunchScreenActivity.class);
        assertNull(CacheManager.getCachedLoginUser(app));
    }
}
