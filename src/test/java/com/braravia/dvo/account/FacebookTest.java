/*
 * Checks that the Facebook buttons on the sign-in and sign-up screens both end on the dashboard
 * with the same cached profile values. The cached token, activity flag and subscription expiry
 * must also agree with what the server returns for that token.
 */
package com.braravia.dvo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.SignInActivity;
import com.braravia.dvo.views.activity.SignUpActivity;

import org.junit.Test;

/** The Facebook stand-in's account: profile in stubs/resources/facebook/profile.json. */
public class FacebookTest extends AccountTestBase {

    private void assertSignedInWithTheProfileAndTheServersTokenAndPlan(Activity screen) throws Exception {
        awaitStarted(screen, DashboardMainActivity.class);
        User cached = CacheManager.getCachedLoginUser(app);
        assertTrue(cached.isFacebookLoginType());
        assertEquals(100000000000001L, cached.getId());
        assertEquals("Sam Reader", cached.getName());
        assertEquals("sam.reader@example.com", cached.getEmail());
        // the cached token is the server's for that account, and so are the plan fields
        User onServer = serverProfile();
        assertEquals("sam.reader@example.com", onServer.getEmail());
        assertEquals(onServer.getActiveUser(), cached.getActiveUser());
        assertEquals(onServer.getSubscriptionExpirationDate(), cached.getSubscriptionExpirationDate());
    }

    @Test
    public void signInWithFacebook() throws Exception {
        SignInActivity screen = launch(SignInActivity.class);
        // Nothing is typed. The tap alone must complete the sign-in and start the dashboard.
        tap(screen, R.id.btn_sign_fb);
        assertSignedInWithTheProfileAndTheServersTokenAndPlan(screen);
    }

    @Test
    public void signUpWithFacebook() throws Exception {
        SignUpActivity screen = launch(SignUpActivity.class);
        tap(screen, R.id.btn_signup_fb);
        assertSignedInWithTheProfileAndTheServersTokenAndPlan(screen);
    }
}
