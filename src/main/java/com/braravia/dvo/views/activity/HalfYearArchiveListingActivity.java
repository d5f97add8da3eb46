/*
 * Shows half-year archive products as tabbed pages, one tab per key in the mapping from the data
 * controller, and relays a purchase result back to its caller. A result launcher is registered in
 * onCreate and launchHalfYearArchivePurchase starts a purchase through it. Any returned data
 * intent is passed up with RESULT_OK, and then this screen closes.
 */
package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.widget.SlidingTabLayout;
import com.braravia.dvo.viewmodels.data.HalfYearArchiveListingViewPagerAdapter;
import com.braravia.dvo.viewmodels.model.ProductInfo;

import java.util.Map;
import java.util.Set;

public class HalfYearArchiveListingActivity extends BaseActivity {

    private View toolbarView;

    private View headerView;

    private HalfYearArchiveListingViewPagerAdapter pagerAdapter;

    private ViewPager pager;

    private ActivityResultLauncher<Intent> archivePurchaseLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered during onCreate, before the activity starts, as the result API requires. Only
        // a non-null data intent is forwarded, and always as RESULT_OK whatever code the child
        // returned; with no data this screen stays open.
        archivePurchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
                if (data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        );

        setContentView(R.layout.half_year_archive_list_activity);

        Map<String, ProductInfo[]> archiveMonthMapping = DataController.getInstance().getHalfYearArchiveMapping();
        headerView = findViewById(R.id.header);
        float elevation = getResources().getDimension(R.dimen.toolbar_elevation);
        ViewCompat.setElevation(headerView, elevation);

        toolbarView = findViewById(R.id.tool_bar);

        setupToolbar(getString(R.string.product_type_half_year_archive), false);
        setupBackMenu();

        // With a null or empty mapping no pager or tabs are wired, and pager and pagerAdapter stay
        // null.
        if (archiveMonthMapping != null && !archiveMonthMapping.isEmpty()) {
            // Titles follow the map's iteration order, so tab order depends on the map type, and
            // the product arrays are not used here; for keys A then B the titles are {A, B}.
            String[] titles = new String[archiveMonthMapping.size()];
            Set<Map.Entry<String, ProductInfo[]>> entrySet = archiveMonthMapping.entrySet();
            int index = 0;
            for (Map.Entry<String, ProductInfo[]> entry : entrySet) {
                String monthName = entry.getKey();

                titles[index] = monthName;
                index++;
            }

            pagerAdapter = new HalfYearArchiveListingViewPagerAdapter(getSupportFragmentManager(), titles);
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(pagerAdapter);

            SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);
            tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
            tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.accent));
            tabs.setDistributeEvenly(false);
            tabs.setViewPager(pager);
        }
    }

    public void launchHalfYearArchivePurchase(Intent intent) {
        // The launcher is set in onCreate, so this throws only if it is called before then.
        if (archivePurchaseLauncher == null) {
            throw new IllegalStateException("Archive purchase launcher not initialized");
        }
        archivePurchaseLauncher.launch(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same relay as the launcher callback: any non-null data goes back as RESULT_OK and the
        // screen finishes.
        if (data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
