/*
 * Shows a fixed set of four referral promo pages in a pager with a circle indicator and a close
 * button, and advances the pages automatically. A timer fires on its own thread at a fixed
 * interval and posts a page-advance step to a handler on the main thread. That step wraps from the
 * last page back to the first. The timer is created during setup and cancelled when the screen is
 * destroyed.
 */
package com.braravia.dvo.views.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.data.LaunchScreenPromoContentPagerAdapter;
import com.braravia.dvo.viewmodels.model.LaunchScreenPromoContent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReferrerInfoActivity extends BaseActivity {

    /**
     * Milliseconds, used both as the delay before the first advance and as the period between
     * later advances.
     */
    private static final int SCROLL_INTERVAL = 5000;

    /**
     * Assigned in setupViewPagerAutoScroll during onCreate, so onDestroy relies on onCreate having
     * reached that call.
     */
    private Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // ahead of setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referrer_info_activity);

        setupViewPager(createLaunchScreens());

        initializeComponents();
    }

    private void initializeComponents(){
        Button closeBtn = findViewById(R.id.btn_dismiss);
        closeBtn.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        // The auto-scroll timer's thread outlives the screen unless it is cancelled here.
        swipeTimer.cancel();
        super.onDestroy();
    }

    /**
     * All pages share the same title and differ only in their image resource name and description
     * string.
     */
    private List<LaunchScreenPromoContent> createLaunchScreens(){
        List<LaunchScreenPromoContent> launchScreenPromoContents = new ArrayList<>();
        LaunchScreenPromoContent launchScreenPromoContent = new LaunchScreenPromoContent();
        launchScreenPromoContent.setTitle(getString(R.string.title_refer_a_friend_today));
        launchScreenPromoContent.setImageResourceName("bg_launch_1");
        launchScreenPromoContent.setDescription(getString(R.string.app_promo_msg_1));
        launchScreenPromoContents.add(launchScreenPromoContent);

        launchScreenPromoContent = new LaunchScreenPromoContent();
        launchScreenPromoContent.setTitle(getString(R.string.title_refer_a_friend_today));
        launchScreenPromoContent.setImageResourceName("bg_launch_2");
        launchScreenPromoContent.setDescription(getString(R.string.app_promo_msg_2));
        launchScreenPromoContents.add(launchScreenPromoContent);

        launchScreenPromoContent = new LaunchScreenPromoContent();
        launchScreenPromoContent.setTitle(getString(R.string.title_refer_a_friend_today));
        launchScreenPromoContent.setImageResourceName("bg_launch_3");
        launchScreenPromoContent.setDescription(getString(R.string.app_promo_msg_3));
        launchScreenPromoContents.add(launchScreenPromoContent);

        launchScreenPromoContent = new LaunchScreenPromoContent();
        launchScreenPromoContent.setTitle(getString(R.string.title_refer_a_friend_today));
        launchScreenPromoContent.setImageResourceName("bg_launch_4");
        launchScreenPromoContent.setDescription(getString(R.string.app_promo_msg_4));
        launchScreenPromoContents.add(launchScreenPromoContent);

        return launchScreenPromoContents;
    }

    private void setupViewPager(List<LaunchScreenPromoContent> launchScreenPromoContents){
        ViewPager pager = findViewById(R.id.pager);

        LaunchScreenPromoContentPagerAdapter adapter = new LaunchScreenPromoContentPagerAdapter(getSupportFragmentManager(), launchScreenPromoContents);
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        setupViewPagerAutoScroll(pager);
    }

    private void setupViewPagerAutoScroll(ViewPager pager){
        // Created on the thread running onCreate, which is the main thread, so the posted step
        // runs where view changes are allowed.
        final Handler handler = new Handler();
        final Runnable showNextPage = () -> {
            int currentPage = pager.getCurrentItem();
            // With four pages, index 3 wraps to 0 and any other index moves up by one.
            if (currentPage == pager.getAdapter().getCount() - 1) {
                currentPage = 0;
            } else {
                currentPage++;
            }
            // Passing false jumps straight to the page without the smooth-scroll animation.
            pager.setCurrentItem(currentPage, false);
        };

        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread does not touch the pager itself; it only posts the step to the
                // main-thread handler.
                handler.post(showNextPage);
            }
        }, SCROLL_INTERVAL, SCROLL_INTERVAL);
    }
}
