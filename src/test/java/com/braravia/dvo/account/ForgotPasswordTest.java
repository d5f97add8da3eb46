/*
 * Covers the forgot-password screen: opening it from the sign-in password field's icon, the
 * confirmation and new mail for a known email, the local message for an empty email, the server's
 * message for an unknown one, and the generic message for a failed request without a body.
 */
package com.braravia.dvo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.views.activity.ForgotPasswordActivity;
import com.braravia.dvo.views.activity.SignInActivity;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponseException;
import com.octo.android.robospice.exception.NetworkException;

import org.junit.Test;

public class ForgotPasswordTest extends AccountTestBase {

    private ForgotPasswordActivity request(String email) {
        ForgotPasswordActivity screen = launch(ForgotPasswordActivity.class);
        type(screen, R.id.edit_txt_email, email);
        tap(screen, R.id.btn_forgot_password);
        return screen;
    }

    @Test
    public void thePasswordIconOpensTheScreenWhereAKnownEmailGetsTheConfirmation() {
        SignInActivity signIn = launch(SignInActivity.class);
        View password = signIn.findViewById(R.id.edit_txt_password);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel short of the field's right edge, where its icon sits, must start
        // the forgot-password screen.
        password.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, password.getRight() - 1, 10, 0));
        awaitStarted(signIn, ForgotPasswordActivity.class);

        // The last mail before the request is kept so the check below proves a new mail arrived,
        // not an older one.
        String before = server().lastMailTo("noah@example.com");
        request("noah@example.com");
        assertEquals("Sent password reset email. Please check your inbox", answerAlert());
        String mail = server().lastMailTo("noah@example.com");
        assertNotEquals(before, mail);
        assertTrue(mail.startsWith("Reset your password"));
    }

    @Test
    public void anEmptyEmailIsRefusedAndAnUnknownOneGetsTheServersMessage() {
        request("");
        assertEquals(app.getString(R.string.msg_email_mandatory), answerAlert());
        request("nobody@example.com");
        assertEquals("No account found for this email", answerAlert());
    }

    @Test
    public void aFailedRequestWhoseAnswerHasNoBodyGetsTheGenericMessage() {
        HttpResponseException noBody = new HttpResponseException.Builder(503, "Service Unavailable", new HttpHeaders()).build();
        // A 503 built without content has no message body, so the text must fall back to the
        // generic string.
        assertEquals(app.getString(R.string.msg_error_generic), AppUtil.getSpiceRequestExceptionMsg(app, new NetworkException(noBody)));
    }
}
