/*
 * Shows a screen with content transitions enabled, and on back it reverses its transition before
 * finishing.
 */
package com.braravia.dvo.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.braravia.dvo.R;

public class IYFActivity extends BaseActivity {

    public static Intent getStartIntent(Context context, int puid) {
        return new Intent(context, IYFActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.iyf_activity);
    }

    @Override
    protected boolean onBackPressedHandled() {
        supportFinishAfterTransition();
        return true;
    }
}
