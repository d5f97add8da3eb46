/*
 * Shows a static content screen whose toolbar title depends on the "type" extra. A value equal to
 * the terms-of-service type string gets the terms title, and any other value gets the
 * privacy-policy title.
 */
package com.braravia.dvo.views.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.braravia.dvo.R;

public class TermsOfServicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_services_content);

        // Without extras or a "type" key, no toolbar is set up at all.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
            if(getIntent().getExtras().getString("type").equals(getString(R.string.type_url_terms_of_services))) {
                setupToolbar(getString(R.string.title_terms_of_services), false);
            } else {
                setupToolbar(getString(R.string.title_privacy_policy), false);
            }
        }
        initializeComponents();
    }

    private void initializeComponents() {
        TextView termsOfService = findViewById(R.id.txt_terms_of_services);
    }
}
