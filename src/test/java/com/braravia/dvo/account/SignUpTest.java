/*
 * Tests sign-up from the launch screen. A valid form must show the verification alert with no
 * loading dialog left, and its OK opens sign-in with the email filled in, where logging in meets
 * the unverified account message. It also checks the field validation messages and the server's
 * message for a registered email.
 */
package com.braravia.dvo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.braravia.dvo.R;
import com.braravia.dvo.views.activity.LaunchScreenActivity;
import com.braravia.dvo.views.activity.SignInActivity;
import com.braravia.dvo.views.activity.SignUpActivity;

import org.junit.Test;

public class SignUpTest extends AccountTestBase {

    private SignUpActivity signUp(String name, String email, String password) {
        SignUpActivity screen = launch(SignUpActivity.class);
        type(screen, R.id.edit_txt_name, name);
        type(screen, R.id.edit_txt_email, email);
        type(screen, R.id.edit_txt_password, password);
        tap(screen, R.id.btn_sign_up);
        return screen;
    }

    @Test
    public void aGoodFormCreatesTheAccountAndItsAlertLeadsToSignInWithTheEmail() {
        LaunchScreenActivity launchScreen = launch(LaunchScreenActivity.class);
        tap(launchScreen, R.id.btn_sign_up);
        SignUpActivity screen = launch(SignUpActivity.class, awaitStarted(launchScreen, SignUpActivity.class));
        String email = newEmail("ann");
        type(screen, R.id.edit_txt_name, "Ann Lee");
        type(screen, R.id.edit_txt_email, email);
        type(screen, R.id.edit_txt_password, "AnnPass123");
        tap(screen, R.id.btn_sign_up);

        assertEquals(app.getString(R.string.msg_email_verification, email), message(awaitAlert()));
        // The loading dialog must already be dismissed while the alert shows, not left beneath it.
        assertFalse(progressShowing());
        answerAlert();
        Intent next = awaitStarted(screen, SignInActivity.class);

        SignInActivity signIn = launch(SignInActivity.class, next);
        assertEquals(email, ((EditText) signIn.findViewById(R.id.edit_txt_email)).getText().toString());
        // the new account is on the server, waiting for its email to be verified
        tap(signIn, R.id.btn_login);
        assertEquals(app.getString(R.string.msg_error_email_not_varified, email), answerAlert());
    }

    @Test
    public void eachBadFieldHasItsMessage() {
        signUp("", "ann@", "short");
        // Messages follow form order (name, email, password), each ending in a newline. Here the
        // email fails on its format, not on being empty.
        assertEquals(app.getString(R.string.msg_name_mandatory) + "\n" + app.getString(R.string.msg_email_format_wrong) + "\n"
                + app.getString(R.string.msg_password_minimum_characters) + "\n", answerAlert());
        // The 43-character name trips the name maximum, while the empty email and password trip
        // their mandatory checks.
        signUp("A name that is longer than forty characters", "", "");
        assertEquals(app.getString(R.string.msg_name_maximum_characters) + "\n" + app.getString(R.string.msg_email_mandatory) + "\n"
                + app.getString(R.string.msg_password_mandatory) + "\n", answerAlert());
        // Only the long email and the long password fail, so there is no name line.
        signUp("Ann", "an-address-of-more-than-forty-characters@example.com", "AnnPass123-and-more");
        assertEquals(app.getString(R.string.msg_email_maximum_characters) + "\n"
                + app.getString(R.string.msg_password_maximum_characters) + "\n", answerAlert());
    }

    @Test
    public void anEmailAlreadyRegisteredShowsTheServersMessage() {
        signUp("Noah", "noah@example.com", "NoahPass1");
        assertEquals("Email already registered", answerAlert());
    }
}
