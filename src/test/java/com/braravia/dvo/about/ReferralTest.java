/*
 * Checks the referral screen against the replacement server, signed in before each test. Email
 * rows are added with a link, filled by index and sent; the server's answer is read from the alert
 * it leads to, through AboutTest.alertMessage, and an expired token must lead back to sign-in with
 * a toast.
 */
package com.braravia.dvo.about;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.ReferralActivity;
import com.braravia.dvo.views.activity.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Refer a friend: the friends' emails go to the server, which sends them the referral link. */
public class ReferralTest extends AppTestCase {

    private User user;

    @Before
    public void signInGrace() throws Exception {
        // Kept so a test can change its token and cache it again.
        user = signIn("grace@example.com", "GracePass1");
    }

    @Test
    public void referAFriendSendsTheFilledInEmailsAndShowsTheSuccessAlert() {
        ReferralActivity screen = launch(ReferralActivity.class);
        assertEquals(app.getString(R.string.title_referral), screen.toolbar.getTitle().toString());
        LinearLayout rows = screen.findViewById(R.id.panel_friend_email_list);
        // The screen starts with one email row; each click adds one, so two clicks make three.
        assertEquals(1, rows.getChildCount());
        screen.findViewById(R.id.txt_add_another_email).performClick();
        screen.findViewById(R.id.txt_add_another_email).performClick();
        assertEquals(3, rows.getChildCount());

        // The middle row stays empty, and the send is still expected to succeed with the two
        // filled rows.
        type(rows, 0, "ann@example.com");
        type(rows, 2, "ben@example.com");
        screen.findViewById(R.id.btn_send_referral_code).performClick();
        assertEquals(app.getString(R.string.success_msg_refer_friend), AboutTest.alertMessage());
    }

    @Test
    public void withNoEmailOrOneTheServerRefusesItShowsWhy() {
        ReferralActivity screen = launch(ReferralActivity.class);
        // With no email typed the send ends in the no-email alert.
        screen.findViewById(R.id.btn_send_referral_code).performClick();
        assertEquals(app.getString(R.string.msg_no_email_is_provided), AboutTest.alertMessage());

        screen = launch(ReferralActivity.class);
        type(screen.findViewById(R.id.panel_friend_email_list), 0, "ann.example.com");
        screen.findViewById(R.id.btn_send_referral_code).performClick();
        // The earlier no-email alert is still the latest dialog until the server's refusal
        // arrives, so the test polls for the new message's start.
        idleUntil(() -> AboutTest.alertMessage().startsWith("Not a valid"));
        assertEquals("Not a valid email address: ann.example.com", AboutTest.alertMessage());
    }

    @Test
    public void anExpiredTokenSendsTheUserToSignIn() {
        // Replaces the cached token before the screen is launched, so the send goes out with a
        // token the server answers as expired.
        user.setToken("seedexpiredgrace0001");
        CacheManager.cacheLoginUser(app, user);
        ReferralActivity screen = launch(ReferralActivity.class);
        type(screen.findViewById(R.id.panel_friend_email_list), 0, "ann@example.com");
        screen.findViewById(R.id.btn_send_referral_code).performClick();

        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(screen)) != null);
        assertEquals(SignInActivity.class.getName(), next[0].getComponent().getClassName());
        // Compared with equals, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY, next[0].getFlags());
        assertEquals(app.getString(R.string.error_msg_token_expired), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each row is a LinearLayout whose first child is its EditText.
     */
    private static void type(LinearLayout rows, int row, String email) {
        ((EditText) ((LinearLayout) rows.getChildAt(row)).getChildAt(0)).setText(email);
    }
}
