package com.braravia.dvo.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.braravia.dvo.AppTestCase;

import org.robolectric.shadows.ShadowAlertDialog;

/** What a person does on the account screens: type, tap, read the alert, see the next screen. */
abstract class AccountTestBase extends AppTestCase {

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

    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog alert) {
        return org.robolectric.Shadows.shadowOf(alert);
    }
}
