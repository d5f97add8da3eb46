/*
 * Shows a splash layout, waits two seconds on the main thread, then reads the cached login user on
 * a background thread and returns to the UI thread to pick the next screen. A logged-out user goes
 * straight to the launch screen, while a logged-in user gets a dashboard intent and a devotion
 * content request that receives the extras only when "from" equals "notification". onDestroy
 * cancels the delayed check and stops the executor.
 */
package com.braravia.dvo.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashScreenActivity extends BaseActivity {

    // 2 seconds
    private final int SPLASH_DISPLAY_DURATION = 2000;
    /**
     * Assigned in handleUserState and read by dismissSplashScreen, so it must be set before
     * dismissal.
     */
    private Intent mainIntent = null;
    private final Handler splashHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService splashExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
        splashHandler.postDelayed(this::determineNextScreen, SPLASH_DISPLAY_DURATION);
    }

    private void determineNextScreen() {
        splashExecutor.execute(() -> {
            // The cache read stays off the main thread; only the resulting boolean goes back to
            // the UI thread.
            boolean isLoggedIn = CacheManager.getCachedLoginUser(this) != null;

            runOnUiThread(() -> handleUserState(isLoggedIn));
        });
    }

    private void handleUserState(boolean isLoggedIn) {
        if (isLoggedIn) {
            mainIntent = new Intent(this, DashboardMainActivity.class);

            Bundle b = getIntent().getExtras();
            // The isNullOrEmpty check means equals is never called on a null "from" value.
            if (b != null && !StringUtil.isNullOrEmpty(b.getString("from")) && b.getString("from").equals("notification")) {
                getDashboardDevotionContentRequest(b);
            } else {
                getDashboardDevotionContentRequest(null);
            }

        } else {
            mainIntent = new Intent(this, LaunchScreenActivity.class);
            dismissSplashScreen();
        }
    }


    private void dismissSplashScreen() {
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        // finish() removes the splash from the back stack, so Back does not return to it.
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handleUserState read extras from the latest launch,
        // such as a notification tap that arrives while the splash is still waiting.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the delayed
        // determineNextScreen.
        splashHandler.removeCallbacksAndMessages(null);
        splashExecutor.shutdownNow();
        super.onDestroy();
    }


}
