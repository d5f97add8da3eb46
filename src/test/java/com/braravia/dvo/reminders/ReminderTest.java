/*
 * Drives the app's reminder features under Robolectric: each test signs in, lets the app schedule
 * its alarms through AlarmManager, then plays the platform by firing those alarms, delivering boot
 * broadcasts or back-dating the install time, and checks the notifications the receivers post.
 * Alarms are found by the receiver class named in each PendingIntent's saved intent. fire() waits
 * out receivers that went async and then idles the main looper, so the asserts that follow see
 * what was posted. The tests share the app's CacheManager entries, the shadow alarm list and the
 * shadow notification manager, which some tests clear with cancelAll between fires.
 */
package com.braravia.dvo.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TimePicker;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AlarmBroadcastReceiver;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.SubscriptionStatusUpdateBroadcastReceiver;
import com.braravia.dvo.helpers.util.TrialExpiredReceiver;
import com.braravia.dvo.viewmodels.data.DevotionDataSource;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.DashboardContentRequest;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.NotificationSetupActivity;
import com.braravia.dvo.views.fragment.base.ProductListFragment;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The platform's part only: alarms going off (their PendingIntents delivered), a boot broadcast,
 * the install date; the app sets the alarms and posts the notifications.
 */
public class ReminderTest extends AppTestCase {

    /**
     * The daily devotion, the free devotion and the trial-end notice are all looked up under this
     * id, so a new post replaces the previous one.
     */
    private static final int DEVOTION_ID = 0;
    /**
     * Id under which the subscription check posts the come-back notice.
     */
    private static final int COME_BACK_ID = 10;

    @Test
    public void theTimeChosenOnTheSetupScreenSetsTheDailyAlarmThatPostsTodaysDevotionOpeningTheApp() throws Exception {
        signIn("grace@example.com", "GracePass1");
        NotificationSetupActivity setup = launch(NotificationSetupActivity.class);
        // The setup screen asks for the notification permission when it launches; the grant on the
        // next line stands in for the user's answer.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TimePicker picker = setup.findViewById(R.id.time_picker);
        // Hour and minute must be set before the click, because the alarm time is checked against
        // them.
        picker.setHour(7);
        picker.setMinute(30);
        setup.findViewById(R.id.textView_enable_notification).performClick();

        ScheduledAlarm alarm = alarm(AlarmBroadcastReceiver.class);
        assertDailyAt(alarm, 7, 30);
        fire(AlarmBroadcastReceiver.class);

        // The expected content comes from the same dashboard request, and its last element is
        // taken as today's devotion.
        Devotion[] days = new DashboardContentRequest(app).loadDataFromNetwork();
        Notification posted = posted(DEVOTION_ID);
        assertEquals(days[days.length - 1].getSermonLabel2(), title(posted));
        assertEquals(days[days.length - 1].getSermonLabel3(), text(posted));
        assertNotNull("today's picture from the server", posted.extras.get(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DashboardMainActivity.class.getName(), open.getComponent().getClassName());
        // Without a page extra, the dashboard opens on its home content.
        assertNull("no page: the app opens on home", open.getStringExtra("page"));
    }

    @Test
    public void forAPlanHolderTheDashboardSetsTheComeBackAlarmWhichNotifiesOnTheFifthUnopenedDay() throws Exception {
        signIn("grace@example.com", "GracePass1");
        launch(DashboardMainActivity.class);
        // A plan holder gets no trial alarm, only the midnight subscription check.
        assertNull(alarm(TrialExpiredReceiver.class));
        assertDailyAt(alarm(SubscriptionStatusUpdateBroadcastReceiver.class), 0, 0);

        // Fires one to five post nothing while the dashboard stays closed; the sixth fire posts
        // the notice.
        for (int day = 0; day < 5; day++) {
            fire(SubscriptionStatusUpdateBroadcastReceiver.class);
            assertNull("day " + day, notifications().getNotification(COME_BACK_ID));
        }
        fire(SubscriptionStatusUpdateBroadcastReceiver.class);
        Notification comeBack = posted(COME_BACK_ID);
        // The title is the resource string with a fixed suffix appended.
        assertEquals(app.getString(R.string.notification_come_back_title) + "\ud83d\ude1e", title(comeBack));
        assertEquals(app.getString(R.string.notification_come_back_content), text(comeBack));
    }

    @Test
    public void withoutAPlanAfterTheTrialTheDashboardSetsTheTrialAlarmWhichNotifiesOnDays1_5_7AndOpensTheShop() throws Exception {
        // Forty days since install puts this user, who has no plan, past the trial, so the
        // dashboard sets the trial alarm rather than the subscription check.
        installedDaysAgo(40);
        signIn("noah@example.com", "NoahPass1");
        launch(DashboardMainActivity.class);
        assertNull(alarm(SubscriptionStatusUpdateBroadcastReceiver.class));
        assertDailyAt(alarm(TrialExpiredReceiver.class), 0, 0);

        List<Integer> noticeDays = new ArrayList<>();
        Notification notice = null;
        // Each fire raises the stored reminder count by one: loop index k leaves k + 1.
        for (int day = 0; day < 9; day++) {
            fire(TrialExpiredReceiver.class);
            assertEquals(day + 1, CacheManager.getTrialExpiredReminderDays(app));
            if (notifications().getNotification(DEVOTION_ID) != null) {
                noticeDays.add(day);
                notice = notifications().getNotification(DEVOTION_ID);
                // Clearing after each hit means the check on the next fire only sees a fresh post.
                notificationManager().cancelAll();
            }
        }
        // These are loop indices, so the notices came when the count reached 2, 6 and 8.
        assertEquals(Arrays.asList(1, 5, 7), noticeDays);
        assertOnChannel(notice);
        assertEquals(app.getString(R.string.notification_trial_end_title), title(notice));

        // Relaunching the dashboard with the notice's saved intent must put the shop's product
        // list in the main content.
        DashboardMainActivity opened = launch(DashboardMainActivity.class, shadowOf(notice.contentIntent).getSavedIntent());
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProductListFragment);
    }

    @Test
    public void withoutAPlanTheDailyReminderGivesTheFreeDevotionWhileTheTrialRunsAndThenTheTrialEndNotice() throws Exception {
        // Two days since install keeps the trial running.
        installedDaysAgo(2);
        signIn("noah@example.com", "NoahPass1");
        launch(DashboardMainActivity.class);
        // Saving a reminder time is what gives AlarmBroadcastReceiver an alarm; fire() fails
        // without one.
        CacheManager.configureDailyReminder(app, "08:00:00");

        fire(TrialExpiredReceiver.class);
        assertEquals("no trial nag while the trial runs", 0, CacheManager.getTrialExpiredReminderDays(app));
        assertNull(notifications().getNotification(DEVOTION_ID));

        fire(AlarmBroadcastReceiver.class);
        // day 2 unlocks five free devotions: the fifth is today's
        assertEquals(DevotionDataSource.loadFreeDevotions(app).get(4).getSermonLabel2(), title(posted(DEVOTION_ID)));
        // Cleared so that the next posted() only finds the notice from the following fire.
        notificationManager().cancelAll();

        // The install date is read when the alarm fires, so moving it back now turns the same
        // reminder into the trial-end notice.
        installedDaysAgo(40);
        fire(AlarmBroadcastReceiver.class);
        assertEquals(app.getString(R.string.notification_trial_end_title), title(posted(DEVOTION_ID)));
    }

    @Test
    public void afterARebootTheSavedReminderAndTheTwoDailyChecksAreSetAgainAndGoOff() throws Exception {
        signIn("grace@example.com", "GracePass1");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // A boot with no saved reminder time schedules no reminder alarm.
        assertNull("no reminder time saved", alarm(AlarmBroadcastReceiver.class));

        CacheManager.configureDailyReminder(app, "21:15:00");
        // Stores an unopened-day count that the subscription check continues from after the
        // reboot.
        CacheManager.setDailyAppNotOpenReminder(app, 9);
        // reboot() first cancels every alarm, so the asserts below prove the boot handling set
        // them again.
        reboot();
        assertDailyAt(alarm(AlarmBroadcastReceiver.class), 21, 15);
        assertDailyAt(alarm(SubscriptionStatusUpdateBroadcastReceiver.class), 0, 0);
        // At boot the trial alarm is set even for a plan holder, unlike the dashboard launch.
        assertDailyAt(alarm(TrialExpiredReceiver.class), 0, 0);

        // the subscription check counts the unopened days it kept over the reboot
        fire(SubscriptionStatusUpdateBroadcastReceiver.class);
        fire(SubscriptionStatusUpdateBroadcastReceiver.class);
        assertEquals(app.getString(R.string.notification_come_back_content), text(posted(COME_BACK_ID)));
        // a plan holder reaches the server's devotions: the trial check stops itself, silently
        fire(TrialExpiredReceiver.class);
        // The trial receiver cancels its own alarm once it finds the user can reach the server's
        // devotions.
        assertNull(alarm(TrialExpiredReceiver.class));
        assertNull(notifications().getNotification(DEVOTION_ID));
    }

    @Test
    public void whenTodaysDevotionCannotBeLoadedEachReminderPostsTheFreeOneAndItsCopyActionCopiesOnce() throws Exception {
        installedDaysAgo(2);
        User user = signIn("grace@example.com", "GracePass1");
        user.setToken("seedexpiredgrace0001"); // the session has expired: the server refuses the request
        // Re-cached so the receiver reads the changed token.
        CacheManager.cacheLoginUser(app, user);
        CacheManager.configureDailyReminder(app, "08:00:00");
        fire(AlarmBroadcastReceiver.class);
        // Two fires post under the same id, so the second notification replaces the first and only
        // one Copy action remains.
        fire(AlarmBroadcastReceiver.class);

        Notification posted = posted(DEVOTION_ID);
        assertEquals(DevotionDataSource.loadUpcomingFreeDevotion(app).getSermonLabel2(), title(posted));
        posted.actions[0].actionIntent.send(); // Copy
        // Idling lets the Copy broadcast run, which shows the toast and sets the clipboard.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // The clipboard must hold exactly the notification's text.
        assertEquals(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    // ---- the platform's part

    /** The app's package as the package manager reports it, installed the given days ago. */
    private void installedDaysAgo(int days) {
        // Example: 40 days sets firstInstallTime to now minus 3,456,000,000 ms.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    /** A restart: the alarms are gone, then BOOT_COMPLETED is delivered. */
    private void reboot() {
        for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Each alarm is cancelled through its own PendingIntent, which matches how it was
            // scheduled.
            alarmManager().cancel(a.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast so the boot handling runs before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the receiver's alarm go off and waits until its broadcast is finished. */
    private void fire(Class<? extends BroadcastReceiver> receiver) throws Exception {
        ScheduledAlarm alarm = alarm(receiver);
        assertNotNull(receiver.getSimpleName() + " alarm", alarm);
        // fireAlarm sends the alarm's PendingIntent; the following idle runs the receiver's
        // onReceive on the main looper.
        shadowOf(alarmManager()).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // A receiver that called goAsync finishes later; waiting on its pending result's future,
        // for at most 15 seconds before a timeout exception, keeps the notification checks from
        // racing the work.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            BroadcastReceiver.PendingResult result = shadowOf(r).getOriginalPendingResult();
            if (receiver.isInstance(r) && shadowOf(r).wentAsync()) {
                ((ShadowBroadcastPendingResult) Shadow.extract(result)).getFuture().get(15, TimeUnit.SECONDS);
            }
        }
        // Work handed back to the main looper by the async part runs here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the receiver class, or null,
     * which the tests use to assert that no alarm is set.
     */
    private ScheduledAlarm alarm(Class<? extends BroadcastReceiver> receiver) {
        for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Checks a repeating wake-up alarm with a one-day interval, comparing the trigger time in the
     * default time zone as unpadded text: 7 and 30 give "7:30", midnight gives "0:0".
     */
    private static void assertDailyAt(ScheduledAlarm alarm, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
    }

    /**
     * Fails when nothing is posted under the id, and checks the channel of whatever is found.
     */
    private Notification posted(int id) {
        Notification n = notifications().getNotification(id);
        assertNotNull("notification " + id, n);
        assertOnChannel(n);
        return n;
    }

    /** From API 26 the system shows a notification only on a channel of the app. */
    private void assertOnChannel(Notification n) {
        assertNotNull("posted without a channel", n.getChannelId());
        NotificationChannel channel = notificationManager().getNotificationChannel(n.getChannelId());
        assertNotNull("channel " + n.getChannelId(), channel);
        // The channel must be high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" instead of throwing, so the assert
        // reports the mismatch.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The shadow lets tests look up posted notifications by id.
     */
    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }
}
