/*
 * Tests the referrer code screen, which receives the new user as JSON in the "user_info" extra.
 * Submitting a code must create an unverified account, which holds the trimmed code on the server
 * once the mail's link is followed. It also checks that the info icon opens referral pages that
 * advance on their own and close on their button, and that the paging stops once that screen is
 * destroyed.
 */
package com.braravia.dvo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.ReferrerCodeActivity;
import com.braravia.dvo.views.activity.ReferrerInfoActivity;
import com.braravia.dvo.views.activity.SignInActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferrerCodeTest extends AccountTestBase {

    private ReferrerCodeActivity open(User user) {
        // The name is set before serialising, since the greeting on the screen must show it.
        user.setName("Ann Lee");
        return launch(ReferrerCodeActivity.class, new Intent(app, ReferrerCodeActivity.class)
                .putExtra("user_info", new Gson().toJson(user)));
    }

    @Test
    public void theScreenGreetsTheUserAndSubmitCreatesTheAccountWithTheCode() throws Exception {
        String email = newEmail("ann");
        ReferrerCodeActivity screen = open(new User(email, "AnnPass123"));
        assertEquals(app.getString(R.string.msg_greet_user, "Ann Lee"),
                ((TextView) screen.findViewById(R.id.txt_greet_user)).getText().toString());
        // The surrounding spaces must be trimmed, because the server later reports the code
        // without them.
        type(screen, R.id.edit_txt_referrer_code, " GRACE2024 ");
        tap(screen, R.id.btn_submit_referrer_code);

        SignInActivity signIn = launch(SignInActivity.class, awaitStarted(screen, SignInActivity.class));
        // the new account is on the server, waiting for its email to be verified
        type(signIn, R.id.edit_txt_email, email);
        type(signIn, R.id.edit_txt_password, "AnnPass123");
        tap(signIn, R.id.btn_login);
        assertEquals(app.getString(R.string.msg_error_email_not_varified, email), answerAlert());

        // once its email is verified through the mail's link, the account shows the code
        Matcher link = Pattern.compile("http\\S+").matcher(server().lastMailTo(email));
        assertTrue(link.find());
        // Opening the link as a plain GET verifies the account, and only then can the sign-in
        // below succeed.
        assertEquals(200, ((HttpURLConnection) new URL(link.group()).openConnection()).getResponseCode());
        signIn(email, "AnnPass123");
        assertEquals("GRACE2024", serverProfile().getRefererCode());
    }

    @Test
    public void theInfoIconOpensTheReferralPagesWhichAdvanceAndWhoseButtonClosesThem() {
        ReferrerCodeActivity screen = open(new User(newEmail("ann"), "AnnPass123"));
        View code = screen.findViewById(R.id.edit_txt_referrer_code);
        long now = SystemClock.uptimeMillis();
        // on the info icon at the field's right end
        code.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, code.getWidth() - 20, 20, 0));

        ReferrerInfoActivity info = launch(ReferrerInfoActivity.class, awaitStarted(screen, ReferrerInfoActivity.class));
        ViewPager pager = info.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // The pager moves to the second page by itself, so the test idles until it does instead of
        // swiping.
        idleUntil(() -> pager.getCurrentItem() == 1);
        tap(info, R.id.btn_dismiss);
        assertTrue(info.isFinishing());
    }

    @Test
    public void theReferralPagesStopAdvancingOnceTheScreenIsClosed() {
        ActivityController<ReferrerInfoActivity> controller = Robolectric.buildActivity(ReferrerInfoActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        tap(controller.get(), R.id.btn_dismiss);
        // The dismiss tap only marks the activity finishing, so it is taken through pause, stop
        // and destroy before the wait.
        controller.pause().stop().destroy();
        // past the first advance, which comes 5 s after the screen was set up
        waitFor(Duration.ofMillis(6500));
        assertEquals(0, pager.getCurrentItem());
    }
}
