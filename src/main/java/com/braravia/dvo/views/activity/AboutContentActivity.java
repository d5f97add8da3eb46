/*
 * Shows one of four HTML about pages, picked by the "title" intent extra. Each matching page sends
 * its own About analytics event through DVOApplication.trackEvent with a null label. The page text
 * then fills the content view, and the title goes on the toolbar with a back arrow.
 */
package com.braravia.dvo.views.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.helpers.util.StringUtil;

public class AboutContentActivity extends BaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_content_activity);

        // Without extras or a "title" key, the layout shows with no content, no toolbar title and
        // no back arrow.
        if (getIntent().getExtras() != null) {

            if (getIntent().getExtras().containsKey("title")) {
                String title = getIntent().getExtras().getString("title");
                String content = null;

                // Titles are matched ignoring case against the menu label strings, so a menu label
                // passed in upper case still selects its page.
                if (title.equalsIgnoreCase(getString(R.string.menu_about_dvo))) {
                    // track About GA event ======
                    ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT,
                            Constant.ABOUT_DVO,null);

                    content = getString(R.string.dvo_about_dvo_content);
                } else if (title.equalsIgnoreCase(getString(R.string.menu_about_privacy_policy))) {
                    // track About GA event ======
                    ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT,
                            Constant.ABOUT_PRIVACY_POLICY,null);

                    content = getString(R.string.dvo_privacy_policy_content);
                } else if (title.equalsIgnoreCase(getString(R.string.menu_about_acknowledgements))) {
                    // track About GA event ======
                    ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT,
                            Constant.ABOUT_ACKNOWLEDGEMENT,null);

                    content = getString(R.string.dvo_acknowledgement_content);
                } else if (title.equalsIgnoreCase(getString(R.string.menu_about_terms_of_use))) {
                    // track About GA event ======
                    ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ABOUT,
                            Constant.ABOUT_TERMS_AND_CONDITION,null);

                    content = getString(R.string.dvo_terms_of_use_content);
                }

                // If no branch matched, content stays null and the text view keeps its layout
                // text, but the toolbar still shows the passed title.
                setContent(content);
                setupToolbar(title,false);

                //show back arrow on toolbar
                setupBackMenu();
            }
        }
    }

    /**
     * To set content from html
     * @param content
     */
    private void setContent(String content){
        // Null or empty content is skipped. Otherwise the string is parsed as HTML with flag 0
        // (HtmlCompat's legacy mode), so markup in the string resources shows as styled text.
        if(!StringUtil.isNullOrEmpty(content)){
            ((TextView) findViewById(R.id.textview_content)).setText(HtmlCompat.fromHtml(content,0));
        }
    }
}
