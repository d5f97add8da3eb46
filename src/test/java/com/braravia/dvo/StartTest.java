/*
 * Drives the app's first screens through the AppTestCase host: the splash hands off to the launch
 * screen or to the dashboard, depending on whether a signed-in user is cached, and the launch
 * screen's buttons, promo pager and auto-scroll are checked. Each test launches activities itself
 * and runs the main looper with idleFor or idleUntil. The intent each screen starts is read back
 * from the activity's shadow rather than delivered, so the following screen is then launched by
 * hand from that recorded intent.
 */
package com.braravia.dvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.viewmodels.data.LaunchScreenPromoContentPagerAdapter;
import com.braravia.dvo.viewmodels.model.LaunchScreenPromoContent;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.LaunchScreenActivity;
import com.braravia.dvo.views.activity.SignInActivity;
import com.braravia.dvo.views.activity.SignUpActivity;
import com.braravia.dvo.views.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTestCase {

    @Test
    public void withNoUserTheSplashLeadsToTheLaunchScreenWhoseButtonsOpenSignInAndSignUp() {
        // No sign-in comes before this, and startHost clears DataController's user data, so the
        // splash finds no cached user.
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        // Moves the main looper's clock on two seconds, so messages the splash posts with a delay
        // inside that span run before polling starts.
        idleFor(Duration.ofSeconds(2));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled; idleUntil repeats until
        // the splash has started something, failing after 60 s.
        idleUntil(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(LaunchScreenActivity.class.getName(), next[0].getComponent().getClassName());

        LaunchScreenActivity launchScreen = launch(LaunchScreenActivity.class, next[0]);
        assertNotNull(launchScreen.findViewById(R.id.indicator));
        // nextStarted takes the intent off the shadow's queue, so each click's intent is read
        // right after that click; reading both after two clicks would return the first one twice
        // over.
        launchScreen.findViewById(R.id.btn_login).performClick();
        assertEquals(SignInActivity.class.getName(), nextStarted(launchScreen).getComponent().getClassName());
        launchScreen.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), nextStarted(launchScreen).getComponent().getClassName());
    }

    @Test
    public void theLaunchScreenRecreatedOnARotationShowsItsPromoPagesAgain() {
        // recreate destroys the activity and builds it again with its saved state, as a rotation
        // would.
        ActivityController<LaunchScreenActivity> launchScreen = Robolectric.buildActivity(LaunchScreenActivity.class).setup().visible();
        launchScreen.recreate();
        // 100 ms of looper time lets the rebuilt pager attach and lay out its pages.
        idleFor(Duration.ofMillis(100));
        ViewPager pager = launchScreen.get().findViewById(R.id.pager);
        List<String> titles = Arrays.asList(app.getResources().getStringArray(R.array.launch_screen_promo_content_titles));
        // Without this guard an empty pager would pass the loop below with nothing checked.
        assertTrue(pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            String shown = ((TextView) pager.getChildAt(i).findViewById(R.id.txt_launch_screen_title)).getText().toString();
            // The shown title is the failure message, so a wrong page names itself.
            assertTrue(shown, titles.contains(shown));
        }
    }

    @Test
    public void withACachedUserTheSplashLoadsTheDayAndOpensTheDashboard() throws Exception {
        // Caches the server's real sign-in answer, so the splash takes its cached-user branch.
        signIn("grace@example.com", "GracePass1");
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        idleFor(Duration.ofSeconds(2));
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(DashboardMainActivity.class.getName(), next[0].getComponent().getClassName());
        // Launching without an exception is the check here: a crash while the dashboard is set up
        // fails the test.
        launch(DashboardMainActivity.class, next[0]);
    }

    @Test
    public void aPromoPageReplacedInTheCarouselShowsItsNewContent() {
        LaunchScreenActivity launchScreen = launch(LaunchScreenActivity.class);
        ViewPager pager = launchScreen.findViewById(R.id.pager);
        // Copied into an ArrayList because the test later replaces the first entry in place, and
        // the list List.of returns throws on set.
        List<LaunchScreenPromoContent> promos = new ArrayList<>(List.of(promo("Read daily")));
        LaunchScreenPromoContentPagerAdapter adapter =
                new LaunchScreenPromoContentPagerAdapter(launchScreen.getSupportFragmentManager(), promos);
        pager.setAdapter(adapter);
        idleFor(Duration.ofMillis(100));
        assertEquals("Read daily", ((TextView) pager.findViewById(R.id.txt_launch_screen_title)).getText().toString());

        // The entry is replaced and the adapter notified; the next assertion expects the pager to
        // show the new title, not the page built for the old one.
        promos.set(0, promo("Share a verse"));
        adapter.notifyDataSetChanged();
        idleFor(Duration.ofMillis(100));
        assertEquals("Share a verse", ((TextView) pager.findViewById(R.id.txt_launch_screen_title)).getText().toString());
    }

    @Test
    public void theLaunchScreenPagesStopAdvancingOnceTheScreenIsGone() {
        ActivityController<LaunchScreenActivity> controller = Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // The screen goes through pause, stop and destroy right after setup, before its first
        // scroll is due.
        controller.pause().stop().destroy();
        // past the first auto-scroll, which comes 5.5 s after the screen was set up
        waitFor(Duration.ofSeconds(7));
        // waitFor lets real time pass; page 0 means no scroll reached the pager after the screen
        // was destroyed.
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Builds a one-page promo whose description is the title plus a full stop, "Read daily" giving
     * "Read daily.", with a fixed image resource name.
     */
    private static LaunchScreenPromoContent promo(String title) {
        LaunchScreenPromoContent promo = new LaunchScreenPromoContent();
        promo.setTitle(title);
        promo.setDescription(title + ".");
        promo.setImageResourceName("bg_launch_1");
        return promo;
    }
}
