package com.braravia.dvo.views.fragment.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.ToolbarOffsetHelper;
import com.braravia.dvo.views.activity.DashboardMainActivity;

/**
 * Class {@link MoreAppsFragment} extends {@link Fragment}
 *
 */
public class MoreAppsFragment extends Fragment {

    private Context context;

    // Toolbar related views
    private View headerView, toolbarView;

    private Button getBtn;
    /**
     * The same package name is used to look up an installed app and to build both store links.
     */
    public static final String FITSIFU_PACKAGE_NAME = "com.braravia.fitsifu";


    /**
     * Creates a {@link BrowseFragment} with the given active tab index.
     */
    public static BrowseFragment newInstance(int activeTabIndex) {
        BrowseFragment fragment = new BrowseFragment();
        Bundle bundle = new Bundle();
        // The tab index travels in the fragment arguments so it is still there when the system
        // re-creates the fragment.
        bundle.putInt("active_tab_index", activeTabIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @param inflater The {@code LayoutInflater} used to inflate the fragment's {@link View}s
     * @param container The {@link ViewGroup} which will become the parent of this {@link View}
     * @param savedInstanceState The information in the bundle will be sent back to the controller
     * @return The created {@link View}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((DashboardMainActivity)context).setupToolbar(
                getString(R.string.nav_menu_more_apps).toUpperCase(), false);

        View view = inflater.inflate(R.layout.more_apps_fragment, container, false);

        ((DashboardMainActivity)context).currentActiveFragment = this;

        // Updates toolbar menu options
        ((DashboardMainActivity)context).invalidateOptionsMenu();

        setupToolbar(view);
        ToolbarOffsetHelper.applyToolbarOffset(view, context);

        getBtn = view.findViewById(R.id.btnGet);
        getBtn.setOnClickListener(v -> {
            PackageManager pm = context.getPackageManager();
            // This is null when the package is not installed or has no launcher activity; the
            // store is opened instead.
            Intent launchIntent =  pm.getLaunchIntentForPackage(FITSIFU_PACKAGE_NAME);

            if (launchIntent != null) {
                // The other app opens in its own task rather than on top of this one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else {
                try {
                    // The market scheme needs an installed store app. Without one,
                    // ActivityNotFoundException leads to the https details page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+FITSIFU_PACKAGE_NAME)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+FITSIFU_PACKAGE_NAME)));
                }
            }
        });

        return view;
    }

    private void setupToolbar(View view) {
        toolbarView = view.findViewById(R.id.tool_bar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the casts to DashboardMainActivity in onCreateView.
        this.context = context;
    }
}
