/*
 * Draws the sign-in password field onto a bitmap-backed canvas. Through Robolectric's legacy
 * canvas shadow, it then checks that the field draws at least one line and that the first line is
 * horizontal.
 */
package com.braravia.dvo.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.R;
import com.braravia.dvo.helpers.widget.RobotoEditTextView;
import com.braravia.dvo.views.activity.SignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** A candidate of the dashboard's issue: the sign-in fields' underline. */
public class UnderlineTest extends AppTestCase {

    @Test
    public void theRobotoFieldsUnderlineEachLineLevel() {
        RobotoEditTextView password = launch(SignInActivity.class).findViewById(R.id.edit_txt_password);
        Canvas canvas = new Canvas(Bitmap.createBitmap(password.getWidth(), password.getHeight(), Bitmap.Config.ARGB_8888));
        password.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        assertTrue(drawn.getLinePaintHistoryCount() > 0);
        ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(0);
        // Equal start and end heights mean the underline is level; a line starting at y 40 must
        // also end at y 40.
        assertEquals(line.startY, line.stopY, 0f);
    }
}
