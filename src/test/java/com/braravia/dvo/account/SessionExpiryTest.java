/*
 * Checks that each screen listed in the test logs out once the server no longer knows the cached
 * token. assertLoggedOut signs in, swaps in an unknown token and resets cached state, then opens
 * the screen with Robolectric's controller and runs an optional action. It idles until a launch
 * screen start appears and then checks the cached user is gone.
 */
package com.braravia.dvo.account;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.ChangePasswordActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.DevotionListingActivity;
import com.braravia.dvo.views.activity.DevotionsUnderCategoryActivity;
import com.braravia.dvo.views.activity.LaunchScreenActivity;
import com.braravia.dvo.views.activity.ProfileEditActivity;
import com.braravia.dvo.views.activity.SeriesUnderCollectionActivity;
import com.braravia.dvo.views.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Consumer;

public class SessionExpiryTest extends AccountTestBase {

    /**
     * Signed in, but the server no longer knows the cached token: the screen's request (or what
     * the person then does on it) logs out to the launch screen and forgets the user.
     */
    private void assertLoggedOut(Intent intent, Consumer<Activity> action) throws Exception {
        User user = signIn("grace@example.com", "GracePass1");
        // The nanoTime suffix makes the token new on every call, so no earlier call can have made
        // it known to the server.
        user.setToken("forgotten" + System.nanoTime());
        CacheManager.cacheLoginUser(app, user);
        // The notification flag and the shared home devotion list are reset, so each screen starts
        // from the same cached state whatever an earlier call left.
        CacheManager.cacheNotificationShown(app, true);
        DataController.getInstance().homeDevotionList = null;
        // Starts recorded by earlier calls are dropped, so the loop below only sees starts made by
        // this screen.
        shadowOf(app).clearNextStartedActivities();

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible();
        Activity screen = controller.get();
        action.accept(screen);
        idleUntil(() -> {
            // Recorded starts are drained one by one, and any that are not the launch screen are
            // skipped until one is found.
            for (Intent next; (next = nextStarted(screen)) != null; ) {
                if (next.getComponent().getClassName().equals(LaunchScreenActivity.class.getName())) return true;
            }
            return false;
        });
        assertNull(CacheManager.getCachedLoginUser(app));
        // gone, as the new task leaves it: its other requests answer no one
        controller.pause().stop().destroy();
    }

    private void assertLoggedOut(Intent intent) throws Exception {
        assertLoggedOut(intent, screen -> { });
    }

    private Intent open(Class<? extends Activity> screen) {
        return new Intent(app, screen);
    }

    private Intent dashboard(String page) {
        return open(DashboardMainActivity.class).putExtra("from", "notification").putExtra("page", page);
    }

    @Test
    public void aForgottenTokenLogsOutFromEachScreenThatChecksIt() throws Exception {
        // The splash screen's action lets two seconds of clock time pass before the wait for the
        // logout starts.
        assertLoggedOut(open(SplashScreenActivity.class), splash -> idleFor(Duration.ofSeconds(2)));
        assertLoggedOut(dashboard("home"));
        assertLoggedOut(dashboard("browse"));
        assertLoggedOut(dashboard("categories"));
        assertLoggedOut(dashboard("shop"));
        assertLoggedOut(open(DevotionsUnderCategoryActivity.class).putExtra("category_id", 1));
        assertLoggedOut(open(SeriesUnderCollectionActivity.class).putExtra("collection_id", 1).putExtra("collection_title", "One"));
        assertLoggedOut(open(DevotionListingActivity.class).putExtra("devotion_title", "One").putExtra("series_id", 1));
        assertLoggedOut(open(ProfileEditActivity.class));
        // The change password screen logs out on submit, so the action fills a matching form and
        // taps done.
        assertLoggedOut(open(ChangePasswordActivity.class), screen -> {
            type(screen, R.id.edit_txt_current_password, "GracePass1");
            type(screen, R.id.edit_txt_new_password, "GracePass2");
            type(screen, R.id.edit_txt_confirm_new_password, "GracePass2");
            tap(screen, R.id.btn_done);
        });
    }
}
