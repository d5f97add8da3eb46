/*
 * Checks two information screens: the terms screen must take its toolbar title from the intent's
 * "type" extra, and the screen opened from IYFActivity's start intent must request content
 * transitions and finish on back.
 */
package com.braravia.dvo.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.R;
import com.braravia.dvo.views.activity.IYFActivity;
import com.braravia.dvo.views.activity.TermsOfServicesActivity;

import org.junit.Test;

public class TermsAndIyfTest extends AppTestCase {

    @Test
    public void termsOfServicesTakesItsTitleFromTheType() {
        Intent terms = new Intent(app, TermsOfServicesActivity.class)
                .putExtra("type", app.getString(R.string.type_url_terms_of_services));
        TermsOfServicesActivity screen = launch(TermsOfServicesActivity.class, terms);
        assertEquals(app.getString(R.string.title_terms_of_services), screen.toolbar.getTitle().toString());
        assertTrue(screen.findViewById(R.id.txt_terms_of_services) instanceof TextView);

        // A second launch with the type "privacy" must show the privacy policy title instead of
        // the terms one.
        Intent other = new Intent(app, TermsOfServicesActivity.class).putExtra("type", "privacy");
        screen = launch(TermsOfServicesActivity.class, other);
        assertEquals(app.getString(R.string.title_privacy_policy), screen.toolbar.getTitle().toString());
    }

    @Test
    public void iyfOpensWithContentTransitionsAndBackFinishesIt() {
        IYFActivity screen = launch(IYFActivity.class, IYFActivity.getStartIntent(app, 1));
        assertTrue(screen.getWindow().hasFeature(Window.FEATURE_CONTENT_TRANSITIONS));
        // Back is sent through the activity's back dispatcher, as a system back press would be,
        // and must leave the screen finishing.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
