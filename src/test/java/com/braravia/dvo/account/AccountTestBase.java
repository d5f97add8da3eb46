package com.braravia.dvo.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.GetUserProfileRequest;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What a person does on the account screens: type, tap, read the alert, see the next screen. */
abstract class AccountTestBase extends AppTestCase {

    static String newEmail(String who) {
        return who + System.nanoTime() + "@example.com";
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The alert that the screen shows once its requests have answered. */
    static AlertDialog awaitAlert() {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog alert) {
        return String.valueOf(shadowOf(alert).getMessage());
    }

    /** Reads the alert and closes it with its button (OK when there is only one). */
    static String answerAlert(int button) {
        AlertDialog alert = awaitAlert();
        String message = message(alert);
        alert.getButton(button).performClick();
        return message;
    }

    static String answerAlert() {
        return answerAlert(AlertDialog.BUTTON_POSITIVE);
    }

    static Intent awaitStarted(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(from)) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The signed-in user as the server knows the cached token's account. */
    static User serverProfile() throws Exception {
        GetUserProfileRequest request = new GetUserProfileRequest(RuntimeEnvironment.getApplication());
        request.setRestTemplate(new JacksonSpringAndroidSpiceService().createRestTemplate());
        return request.loadDataFromNetwork()[0];
    }

    /** Whether a loading dialog is still left on the screen. */
    static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof AlertDialog) && dialog.isShowing()) return true;
        }
        return false;
    }

    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog alert) {
        return org.robolectric.Shadows.shadowOf(alert);
    }
}
