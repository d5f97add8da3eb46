/*
 * Robolectric tests of the My Account screen and the screens it opens: profile editing with
 * gallery and camera photos, password change, account deletion and the daily reminder. Most tests
 * sign a test account in, start the splash and follow the intent it starts to the dashboard, then
 * choose My Account in the drawer. Screens opened from there are launched separately with the
 * intent the dashboard started, and their results are handed back by hand. Several checks go past
 * the UI: to the test server, by signing in again or counting its deletion requests, and to the
 * cache and the shadow alarm manager.
 */
package com.braravia.dvo.myaccount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.SignInRequest;
import com.braravia.dvo.views.activity.ChangePasswordActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.LaunchScreenActivity;
import com.braravia.dvo.views.activity.ProfileEditActivity;
import com.braravia.dvo.views.activity.RequestDeleteAccountActivity;
import com.braravia.dvo.views.activity.SignInActivity;
import com.braravia.dvo.views.activity.SplashScreenActivity;
import com.braravia.dvo.views.fragment.base.AccountFragment;
import com.facebook.AccessToken;
import com.karumi.dexter.Dexter;
import com.rey.material.widget.Switch;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import javax.imageio.ImageIO;

public class MyAccountTest extends AppTestCase {

    /**
     * This is the action of the intent inside the reminder alarm's PendingIntent, and dailyAlarm
     * finds the alarm by it.
     */
    private static final String DAILY_REMINDER = "com.android.activity.DAILY_DEVOTION_REMINDER";

    @Test
    public void myAccountShowsTheProfileAndThePlanWhoseUnsubscribeOpensTheStoreSubscriptions() throws Exception {
        User grace = signIn("grace@example.com", "GracePass1");
        DashboardMainActivity dashboard = openMyAccount();

        // The profile and plan panels show the signed-in user's data, with the expiry date
        // formatted by the User model itself.
        assertEquals("Grace Hill", text(dashboard, R.id.txt_profile_name));
        assertEquals("grace@example.com", text(dashboard, R.id.txt_profile_email));
        assertEquals("Annual plan", text(dashboard, R.id.txt_title_subscription_status));
        assertEquals(grace.getSubsFormattedExpiryDate(app), text(dashboard, R.id.txt_expiration_date));
        assertEquals("Active", text(dashboard, R.id.txt_subscription_status));
        assertFalse(shown(dashboard, R.id.txt_no_active_plans));
        assertTrue(shown(dashboard, R.id.panel_edit_profile));
        assertTrue(shown(dashboard, R.id.panel_change_password));

        // Unsubscribe asks first; the dialog's negative button goes on to the store's subscription
        // page, opened as a VIEW intent.
        dashboard.findViewById(R.id.panel_subscription_active_unsubscribe).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent[] store = new Intent[1];
        // The started intent is polled for while the looper runs, as every awaited start is in
        // these tests.
        idleUntil(() -> (store[0] = nextStarted(dashboard)) != null);
        assertEquals(Intent.ACTION_VIEW, store[0].getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store[0].getDataString());
    }

    @Test
    public void aFacebookUserWithNoPlanSeesTheNoPlanTextAndNoEditOrPasswordAndLogsOutToTheLaunchScreen() throws Exception {
        SignInActivity signIn = launch(SignInActivity.class);
        // The Facebook button signs in, and the sign-in screen then starts the dashboard that
        // openMyAccount(signIn) follows.
        signIn.findViewById(R.id.btn_sign_fb).performClick();
        DashboardMainActivity dashboard = openMyAccount(signIn);
        assertNotNull(AccessToken.getCurrentAccessToken());

        // A user with no plan sees only the no-plan text, and this Facebook account gets no
        // profile edit or password change panels.
        assertTrue(shown(dashboard, R.id.txt_no_active_plans));
        assertFalse(shown(dashboard, R.id.panel_subscription_active));
        assertFalse(shown(dashboard, R.id.panel_subscription_active_unsubscribe));
        assertFalse(shown(dashboard, R.id.panel_edit_profile));
        assertFalse(shown(dashboard, R.id.panel_change_password));

        // Logging out clears both the Facebook access token and the cached user, finishes the
        // dashboard and starts the launch screen.
        dashboard.findViewById(R.id.panel_logout).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(CacheManager.getCachedLoginUser(app));
        assertTrue(dashboard.isFinishing());
        assertEquals(LaunchScreenActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());

        // With no cached user left, a fresh splash also goes to the launch screen.
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        idleFor(Duration.ofSeconds(2));
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(LaunchScreenActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void editProfileSavesTheNameEmailAndAnUploadedGalleryPhotoAndTheAccountShowsThem() throws Exception {
        // A newly registered user is used, so the profile changes below touch no shared account.
        signInNewUser("Ruth Moss", "RuthPass12");
        DashboardMainActivity dashboard = openMyAccount();
        dashboard.findViewById(R.id.panel_edit_profile).performClick();
        // Edit profile is opened for a result, which is handed back to the dashboard after saving.
        Intent opened = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        ProfileEditActivity edit = launch(ProfileEditActivity.class, opened);
        // The edit screen loads the profile behind a progress dialog, and the fields are read only
        // once that dialog is hidden.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ruth Moss", ((EditText) edit.findViewById(R.id.edit_txt_name)).getText().toString());

        // the gallery's part: a small JPEG chosen by the user
        File photo = new File(app.getCacheDir(), "gallery.jpg");
        // This writes an 8 by 8 black JPEG, whose bytes are later compared with what the server
        // serves.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        edit.findViewById(R.id.img_profile_photo).performClick();
        // Item 1 of the photo source list is the gallery; item 0, the camera, is used in the
        // camera test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file's URI comes back as the picked content, the way a gallery returns its choice.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Picasso's dispatcher batches its answers for a while (by the looper clock)
        idleUntil(() -> {
            idleFor(Duration.ofMillis(50));
            return app.getString(R.string.msg_photo_upload_success).equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(edit.profileImageUrl.startsWith(app.getString(R.string.cloudinary_upload_prefix)));

        // A unique address built from nanoTime means a repeated run never asks for an email that
        // another account already holds.
        String email = "ruth" + System.nanoTime() + "@example.com";
        ((EditText) edit.findViewById(R.id.edit_txt_name)).setText("Ruth Moss-Hale");
        ((EditText) edit.findViewById(R.id.edit_txt_email)).setText(email);
        edit.findViewById(R.id.btn_save_profile).performClick();
        // Saving ends with the edit screen finishing, and the wait covers the server request.
        idleUntil(edit::isFinishing);
        // The edit screen's result code and data are delivered to the dashboard's
        // onActivityResult, as the system would on return.
        shadowOf(dashboard).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleFor(Duration.ofMillis(100));

        // The dashboard confirms with a toast and shows the new name and email.
        assertEquals(app.getString(R.string.msg_user_profile_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Ruth Moss-Hale", text(dashboard, R.id.txt_profile_name));
        assertEquals(email, text(dashboard, R.id.txt_profile_email));
        // Signing in again with the new email shows the server stored the change and the photo
        // URL, and the cached user must hold the same URL.
        User saved = new SignInRequest(app, new User(email, "RuthPass12")).loadDataFromNetwork();
        assertEquals(edit.profileImageUrl, saved.getProfilePhotoUrl(app));
        assertEquals(edit.profileImageUrl, CacheManager.getCachedLoginUser(app).getProfilePhotoUrl(app));
        // Downloading the URL must return exactly the JPEG bytes written above, so the upload left
        // the file unaltered.
        try (InputStream served = new URL(edit.profileImageUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
        }
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedOnceTheCameraIsAllowed() throws Exception {
        // a fresh process: no permission request left pending in Dexter by the home pages of earlier tests
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        signIn("noah@example.com", "NoahPass1");
        ProfileEditActivity edit = launch(ProfileEditActivity.class);
        // The camera permission is granted before the tap, so Dexter's check finds it allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        edit.findViewById(R.id.img_profile_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the camera's part: a picture taken by the user
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        // The camera intent is polled for, since it starts only after the permission check
        // answers.
        idleUntil(() -> (camera[0] = shadowOf(edit).getNextStartedActivityForResult()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera[0].intent.getAction());
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The picture comes back as a Bitmap in the "data" extra, the form ACTION_IMAGE_CAPTURE
        // uses for its thumbnail when no output URI is given.
        shadowOf(edit).receiveResult(camera[0].intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // Each poll advances 50 ms of looper time until the upload sets the URL.
        idleUntil(() -> {
            idleFor(Duration.ofMillis(50));
            return edit.profileImageUrl != null;
        });
        assertTrue(edit.profileImageUrl.startsWith(app.getString(R.string.cloudinary_upload_prefix)));
    }

    @Test
    public void changePasswordShowsDoneOnceValidReportsAWrongCurrentPasswordAndChangesIt() throws Exception {
        User user = signInNewUser("Eli Stone", "EliPass123");
        ChangePasswordActivity screen = openChangePassword();
        View done = screen.findViewById(R.id.btn_done);
        // Done stays hidden until all three fields hold acceptable input.
        assertFalse(done.isShown());

        // This input passes the screen's checks, so Done shows, but it names the wrong current
        // password, which the server refuses with this alert message.
        type(screen, "NotMyPass1", "EliNewPass9", "EliNewPass9");
        assertTrue(done.isShown());
        done.performClick();
        idleUntil(() -> alertMessage("Login credentials are invalid"));

        // With the right current password the change succeeds, and signing in with the new
        // password returns a token.
        type(screen, "EliPass123", "EliNewPass9", "EliNewPass9");
        done.performClick();
        idleUntil(() -> alertMessage(app.getString(R.string.msg_password_change_success)));
        assertNotNull(new SignInRequest(app, new User(user.getEmail(), "EliNewPass9")).loadDataFromNetwork().getToken());
    }

    @Test
    public void aConfirmationThatDiffersOnlyInCaseKeepsDoneHidden() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        ChangePasswordActivity screen = openChangePassword();
        // The new password and its confirmation differ only in letter case, and the comparison
        // treats them as different.
        type(screen, "NoahPass1", "NoahNewPass1", "noahnewpass1");
        assertFalse(screen.findViewById(R.id.btn_done).isShown());
    }

    @Test
    public void deleteAccountAsksThenConfirmsOnceDeleteIsTypedAndTheServerRecordsTheRequest() throws Exception {
        signIn("grace@example.com", "GracePass1");
        DashboardMainActivity dashboard = openMyAccount();
        dashboard.findViewById(R.id.panel_delete_account).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_account_prompt_title), shadowOf(prompt).getTitle());
        // The prompt's positive button leads on to the deletion screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] opened = new Intent[1];
        idleUntil(() -> (opened[0] = nextStarted(dashboard)) != null);
        assertEquals(RequestDeleteAccountActivity.class.getName(), opened[0].getComponent().getClassName());

        RequestDeleteAccountActivity screen = launch(RequestDeleteAccountActivity.class, opened[0]);
        View confirm = screen.findViewById(R.id.btn_confirm_delete);
        EditText field = screen.findViewById(R.id.edit_txt_delete);
        // "DELET" keeps the confirm button hidden, while lowercase "delete" is enough to show it.
        field.setText("DELET");
        assertFalse(confirm.isShown());
        field.setText("delete");
        assertTrue(confirm.isShown());

        // The test server's deletion requests are counted before the click, so the new one can be
        // seen.
        int recorded = server().deletionRequests().size();
        confirm.performClick();
        // This waits until a new alert replaces the prompt, which marks the end of the request.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_account_successful_prompt_title), shadowOf(success).getTitle());
        assertTrue(success.isShowing());
        // The screen stays open while the success alert shows, and it closes only on that alert's
        // positive button.
        assertFalse(screen.isFinishing());
        assertEquals(recorded + 1, server().deletionRequests().size());

        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(screen::isFinishing);
    }

    @Test
    public void theReminderSwitchOpensThePickerStoresTheTimeSetsTheDailyAlarmAndSwitchingOffCancelsIt() {
        signInCached();
        DashboardMainActivity dashboard = openMyAccount();
        Switch toggle = dashboard.findViewById(R.id.daily_reminder_switch);
        // A touch at the switch's centre turns it on and opens the time picker.
        tap(toggle);
        TimePickerDialog picker = picker(dashboard);
        // Typing 1, 9, 4, 5 and then Enter through the picker's keyboard input picks 19:45.
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_ENTER}) {
            picker.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            picker.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        idleFor(Duration.ofMillis(100));

        // The time is stored as "HH:mm:ss" on the 24-hour clock and shown on the 12-hour clock, so
        // 19:45 reads as 07:45 PM.
        assertEquals("19:45:00", CacheManager.getDailyReminder(app));
        assertEquals("Daily reminder at 07:45 PM", text(dashboard, R.id.txt_daily_reminder));
        assertTrue(toggle.isChecked());
        // The alarm wakes the device once a day at the picked hour and minute, checked in the
        // local time zone.
        ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));

        // A second tap turns the switch off, clears the stored time to an empty string, restores
        // the plain label and cancels the alarm.
        tap(toggle);
        idleFor(Duration.ofMillis(100));
        assertFalse(toggle.isChecked());
        assertEquals("", CacheManager.getDailyReminder(app));
        assertEquals("Daily reminder", text(dashboard, R.id.txt_daily_reminder));
        assertNull(dailyAlarm());
    }

    @Test
    public void theReminderTimeReadsTwelveInTheHourAfterMidnightAndTheHourAfterNoon() {
        // Hour 00 reads as 12 AM and hour 12 as 12 PM, never as 0 or 00.
        assertEquals("12:40 AM", DateTimeHelper.getFormatted12HrTimeFormat("00:40:00"));
        assertEquals("12:30 PM", DateTimeHelper.getFormatted12HrTimeFormat("12:30:00"));
    }

    @Test
    public void dismissingThePickerWithNoTimeTurnsTheSwitchBackOff() {
        signInCached();
        DashboardMainActivity dashboard = openMyAccount();
        Switch toggle = dashboard.findViewById(R.id.daily_reminder_switch);
        tap(toggle);
        // Cancelling the picker without a time leaves the switch off, with nothing stored and no
        // alarm.
        picker(dashboard).getDialog().cancel();
        idleFor(Duration.ofMillis(100));
        assertFalse(toggle.isChecked());
        assertEquals("", CacheManager.getDailyReminder(app));
        assertNull(dailyAlarm());
    }

    // ---- helpers

    private void signInCached() {
        // signIn throws checked exceptions; wrapping them in an AssertionError lets tests without
        // a throws clause call this and still fail on a sign-in error.
        try {
            signIn("grace@example.com", "GracePass1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The dashboard as a new start opens it for the signed-in user, then My Account chosen in its drawer. */
    private DashboardMainActivity openMyAccount() {
        // Two seconds of looper time pass before polling for the activity the splash starts.
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        idleFor(Duration.ofSeconds(2));
        return openMyAccount(splash);
    }

    private DashboardMainActivity openMyAccount(Activity from) {
        Intent[] next = new Intent[1];
        // This polls for the activity that from starts, checks it is the dashboard, and launches
        // it with that same intent.
        idleUntil(() -> (next[0] = nextStarted(from)) != null);
        assertEquals(DashboardMainActivity.class.getName(), next[0].getComponent().getClassName());
        DashboardMainActivity dashboard = launch(DashboardMainActivity.class, next[0]);
        shadowOf(dashboard).clearNextStartedActivities(); // the first-run notification setup
        tapDrawerItem(dashboard, Constant.NAVIGATION_DRAWER_MY_ACCOUNT);
        // The wait ends once the account fragment is current and its layout, including the logout
        // panel, is in the window.
        idleUntil(() -> dashboard.currentActiveFragment instanceof AccountFragment && dashboard.findViewById(R.id.panel_logout) != null);
        return dashboard;
    }

    private ChangePasswordActivity openChangePassword() {
        DashboardMainActivity dashboard = openMyAccount();
        dashboard.findViewById(R.id.panel_change_password).performClick();
        // Change password opens for a result, and its intent is launched as the screen under test.
        Intent opened = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(ChangePasswordActivity.class.getName(), opened.getComponent().getClassName());
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class, opened);
        idleFor(Duration.ofMillis(100));
        return screen;
    }

    /** Types the three passwords; then the keyboard closes, which lays the window out again. */
    private static void type(Activity screen, String current, String newPassword, String confirmation) {
        ((EditText) screen.findViewById(R.id.edit_txt_current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.edit_txt_new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.edit_txt_confirm_new_password)).setText(confirmation);
        screen.getWindow().getDecorView().requestLayout();
        idleFor(Duration.ofMillis(100));
    }

    private static boolean alertMessage(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // getMessage returns a CharSequence, so contentEquals compares it with the String; a
        // missing or hidden alert counts as no match.
        return alert != null && alert.isShowing() && message.contentEquals(shadowOf(alert).getMessage());
    }

    private static TimePickerDialog picker(DashboardMainActivity dashboard) {
        idleFor(Duration.ofMillis(100));
        // The picker is a fragment found by the tag "TimePickerDialog", and the 100 ms of looper
        // time before the lookup let its transaction commit.
        TimePickerDialog picker = (TimePickerDialog) dashboard.getSupportFragmentManager().findFragmentByTag("TimePickerDialog");
        assertNotNull(picker);
        assertTrue(picker.getDialog().isShowing());
        return picker;
    }

    /** A finger's tap in the middle of the view. */
    private static void tap(View view) {
        // Down and up share the current uptime and the view's centre with no meta keys; a 120 by
        // 48 view is touched at (60, 24).
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This scans every scheduled alarm and returns the first whose saved intent has the
        // reminder action. Null means none is set, which the tests use to check cancellation.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (DAILY_REMINDER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        // isShown is true only when the view and all its ancestors are visible and it is attached
        // to a window.
        return activity.findViewById(id).isShown();
    }
}
