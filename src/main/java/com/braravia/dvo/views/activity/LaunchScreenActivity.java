/*
 * Runs the onboarding launch screen: a looping promo video behind a pager of promo slides, with
 * login and sign-up buttons. Slides are built from three parallel string arrays and shown in a
 * pager with a circle indicator. A timer advances them every five seconds after a 5.5-second start
 * delay. The video plays on create and resume and pauses on pause, and the timer is cancelled on
 * destroy. Button taps and slide selections send onboarding analytics events through the
 * application object.
 */
package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;

import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.helpers.util.Constant;
import com.braravia.dvo.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.braravia.dvo.helpers.widget.TextureVideoView;
import com.braravia.dvo.viewmodels.data.LaunchScreenPromoContentPagerAdapter;
import com.braravia.dvo.viewmodels.model.LaunchScreenPromoContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchScreenActivity extends BaseActivity {

    /**
     * Milliseconds before the first automatic page change.
     */
    private static final int SCROLL_START_DELAY_INTERVAL = 5500;

    /**
     * Milliseconds between later automatic page changes.
     */
    private static final int SCROLL_INTERVAL = 5000;

    private MediaController mediaController;

    private TextureVideoView videoView;

    private Uri videoUri;

    private Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features must be set
        // before content is added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launch_screen_activity);

        List<LaunchScreenPromoContent> launchScreenPromoContents = createLaunchScreens();
        setupViewPager(launchScreenPromoContents);

        initializeComponents();
        launchVideo();
    }

    private void initializeComponents() {
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        Button btnSignUp = (Button) findViewById(R.id.btn_sign_up);

        // Each button first sends its onboarding event, then opens its screen, and the custom
        // enter and exit animations replace the default transition.
        btnLogin.setOnClickListener(v -> {
            ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ONBOARDING,
                String.format(Constant.EVENT_NAME, Constant.CATEGORY_ONBOARDING, Constant.ONBOARDING_LOGIN),
                null);
            startActivity(new Intent(this, SignInActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        btnSignUp.setOnClickListener(v -> {
            ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ONBOARDING,
                String.format(Constant.EVENT_NAME, Constant.CATEGORY_ONBOARDING, Constant.ONBOARDING_SIGN_UP),
                null);
            startActivity(new Intent(this, SignUpActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });
    }

    private void launchVideo() {
        videoView = findViewById(R.id.dvo_video_view);

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        // An android.resource URI addresses a raw resource by package name and resource id.
        videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dvo_promo_video);
        videoView.setDataSource(this, videoUri);
        videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        videoView.setLooping(true);
        videoView.play();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback after onPause paused it; on first start it follows the play call
        // already made in onCreate.
        videoView.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // The auto-scroll timer's thread outlives the screen unless it is cancelled here.
        swipeTimer.cancel();
        super.onDestroy();
    }

    private List<LaunchScreenPromoContent> createLaunchScreens() {
        List<LaunchScreenPromoContent> launchScreenPromoContents = new ArrayList<>();

        String[] titles = getResources().getStringArray(R.array.launch_screen_promo_content_titles);
        String[] imageResources = getResources().getStringArray(R.array.launch_screen_promo_content_image_resources);
        String[] promoContentDescriptions = getResources().getStringArray(R.array.launch_screen_promo_contents);

        // Titles drive the loop, and image names and descriptions are read at the same index, so
        // those arrays must be at least as long as titles. No titles yields an empty list.
        if (titles != null && titles.length > 0) {
            for (int i = 0; i < titles.length; i++) {
                LaunchScreenPromoContent launchScreenPromoContent = new LaunchScreenPromoContent();
                launchScreenPromoContent.setTitle(titles[i]);
                launchScreenPromoContent.setImageResourceName(imageResources[i]);
                launchScreenPromoContent.setDescription(promoContentDescriptions[i]);

                launchScreenPromoContents.add(launchScreenPromoContent);
            }
        }

        return launchScreenPromoContents;
    }

    private void setupViewPager(List<LaunchScreenPromoContent> launchScreenPromoContents) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        LaunchScreenPromoContentPagerAdapter pagerAdapter = new LaunchScreenPromoContentPagerAdapter(
                getSupportFragmentManager(), launchScreenPromoContents);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ONBOARDING,
                String.format(Constant.EVENT_NAME, Constant.CATEGORY_ONBOARDING, Constant.ONBOARDING_1),
                null);

        // The listener is added after the adapter is set and is not told about the starting page,
        // which is why the first slide's event is sent just above.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 each send their own event, including page 0 again when
                // auto-scroll wraps around; any later position sends none.
                if (position == 0) {
                    ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ONBOARDING,
                            String.format(Constant.EVENT_NAME, Constant.CATEGORY_ONBOARDING, Constant.ONBOARDING_1),
                            null);
                }

                if (position == 1) {
                    ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ONBOARDING,
                            String.format(Constant.EVENT_NAME, Constant.CATEGORY_ONBOARDING, Constant.ONBOARDING_2),
                            null);
                }

                if (position == 2) {
                    ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ONBOARDING,
                            String.format(Constant.EVENT_NAME, Constant.CATEGORY_ONBOARDING, Constant.ONBOARDING_3),
                            null);
                }

                if (position == 3) {
                    ((DVOApplication) getApplicationContext()).trackEvent(Constant.CATEGORY_ONBOARDING,
                            String.format(Constant.EVENT_NAME, Constant.CATEGORY_ONBOARDING, Constant.ONBOARDING_4),
                            null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);

        setupViewPagerAutoScroll(viewPager);
    }

    private void setupViewPagerAutoScroll(final ViewPager viewPager) {
        // Created on the main thread during onCreate, so posted runnables run there; the Timer's
        // own thread must not touch the pager directly.
        final Handler handler = new Handler();
        final Runnable showNextPage = () -> {
            int currentPage = viewPager.getCurrentItem();
            int totalPages = viewPager.getAdapter().getCount();
            // Wraps from the last page to the first: with 4 pages, page 3 goes to 0 and page 1
            // goes to 2.
            int nextPage = (currentPage == totalPages - 1) ? 0 : currentPage + 1;

            viewPager.setCurrentItem(nextPage, true);
        };

        // Kept in a field so onDestroy can cancel it.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Fires first after 5500 ms and then every 5000 ms, for example at 5.5 s, 10.5 s
                // and 15.5 s.
                handler.post(showNextPage);
            }
        }, SCROLL_START_DELAY_INTERVAL, SCROLL_INTERVAL);
    }
}
