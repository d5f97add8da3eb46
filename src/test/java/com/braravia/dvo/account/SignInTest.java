/*
 * Tests email sign-in from the sign-in screen. A good sign-in must cache the user with a token,
 * fill the shared home devotion list and open the dashboard, and the cached favourite keys must
 * end up equal to the server's favourite devotion ids. It also checks the per-field validation
 * messages, the invalid credentials message and the two-button alert for an unverified account.
 */
package com.braravia.dvo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.viewmodels.model.Favourite;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.FavouriteLoadRequest;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.SignInActivity;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class SignInTest extends AccountTestBase {

    private SignInActivity signInOnScreen(String email, String password) {
        SignInActivity screen = launch(SignInActivity.class);
        type(screen, R.id.edit_txt_email, email);
        type(screen, R.id.edit_txt_password, password);
        tap(screen, R.id.btn_login);
        return screen;
    }

    @Test
    public void aGoodSignInCachesTheUserLoadsTheDayAndTheFavouritesAndOpensTheDashboard() throws Exception {
        // The shared list is cleared first, so a list present afterwards proves this sign-in
        // loaded it.
        DataController.getInstance().homeDevotionList = null;
        SignInActivity screen = signInOnScreen("grace@example.com", "GracePass1");
        awaitStarted(screen, DashboardMainActivity.class);
        User user = CacheManager.getCachedLoginUser(app);
        assertEquals("grace@example.com", user.getEmail());
        assertNotNull(user.getToken());
        assertFalse(DataController.getInstance().homeDevotionList.isEmpty());

        Set<String> onServer = new HashSet<>();
        for (Favourite favourite : new FavouriteLoadRequest(app).loadDataFromNetwork()) {
            onServer.add(String.valueOf(favourite.getDevotion().getId()));
        }
        // The favourites can be cached after the dashboard opens, so the test idles until the
        // cached keys equal the server's ids as strings.
        idleUntil(() -> CacheManager.getCachedDevotionFavouriteMap(app).keySet().equals(onServer));
    }

    @Test
    public void eachBadFieldHasItsMessage() {
        signInOnScreen("", "");
        // Each failing field adds its message and a newline, email before password, so two empty
        // fields give two lines with a trailing newline.
        assertEquals(app.getString(R.string.msg_email_mandatory) + "\n" + app.getString(R.string.msg_password_mandatory) + "\n",
                answerAlert());
        signInOnScreen("a-very-long-address-for-this-form@example.com", "short");
        assertEquals(app.getString(R.string.msg_email_maximum_characters) + "\n" + app.getString(R.string.msg_password_minimum_characters) + "\n",
                answerAlert());
        // A valid email with a too long password gives only the password line.
        signInOnScreen("noah@example.com", "NoahPass1-and-more");
        assertEquals(app.getString(R.string.msg_password_maximum_characters) + "\n", answerAlert());
    }

    @Test
    public void aWrongPasswordShowsTheInvalidCredentialsMessage() {
        signInOnScreen("noah@example.com", "NotNoahsPass");
        assertEquals(app.getString(R.string.msg_error_msg_invalid_credentials), answerAlert());
    }

    @Test
    public void anUnverifiedAccountGetsTheTwoButtonAlertWhoseSecondButtonResendsTheEmail() {
        String before = server().lastMailTo("una@example.com");
        signInOnScreen("una@example.com", "UnaPass12");
        assertEquals(app.getString(R.string.msg_error_email_not_varified, "una@example.com"),
                answerAlert(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(app.getString(R.string.msg_email_verification, "una@example.com"), answerAlert());
        String mail = server().lastMailTo("una@example.com");
        assertNotEquals(before, mail);
        assertTrue(mail.startsWith("Verify your email address"));
    }
}
