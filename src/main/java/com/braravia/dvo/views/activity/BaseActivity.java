package com.braravia.dvo.views.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.util.InsetsUtil;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.widget.LoadingDialog;
import com.braravia.dvo.viewmodels.data.DevotionDataSource;
import com.braravia.dvo.viewmodels.model.AppleUserResponse;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.Favourite;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.request.AppleSignInLinkRequest;
import com.braravia.dvo.viewmodels.request.CheckAppleUserStatusRequest;
import com.braravia.dvo.viewmodels.request.DashboardContentRequest;
import com.braravia.dvo.viewmodels.request.FavouriteAddRequest;
import com.braravia.dvo.viewmodels.request.FavouriteLoadRequest;
import com.braravia.dvo.viewmodels.request.FavouriteRemoveRequest;
import com.braravia.dvo.viewmodels.request.RegisterAppleUserRequest;
import com.braravia.dvo.viewmodels.request.ResendVerificationEmailRequest;
import com.facebook.login.LoginManager;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.octo.android.robospice.GsonGoogleHttpClientSpiceService;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Superclass of every activity: toolbar and back handling, progress and alert dialogs, the
 * RoboSpice managers, and the account flows shared by several screens (dashboard content after a
 * login, favourites, Apple sign-in, session expiry).
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final int REQUEST_CODE_PRODUCT_PURCHASE_INFO = 101;
    private static final int REQUEST_CODE_PRODUCT_PURCHASE_FROM_HOME = 102;
    private static final int REQUEST_CODE_APPLE_SIGN_IN = 103;

    public Toolbar toolbar;
    public FloatingActionButton viewDevotionActionBtn;
    public ViewPager devotionViewPager;
    public List<Devotion> freeDevotionList;
    protected boolean systemUIHidden = false;
    protected Dialog progressDialog;

    /**
     * Runs the Spring Android requests, and every request a screen passes through getSpiceManager.
     * The Google HTTP client requests build their own request factory, so they run here too.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Runs the Google HTTP client requests that this class sends itself.
     */
    private final SpiceManager googleHttpSpiceManager = new SpiceManager(GsonGoogleHttpClientSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses answer true from onBackPressedHandled when they handled back themselves;
        // otherwise the screen closes with the back animation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!onBackPressedHandled()) {
                    finishWithBackAnimation();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
        googleHttpSpiceManager.start(this);
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        googleHttpSpiceManager.shouldStop();
        super.onStop();
    }

    protected boolean onBackPressedHandled() {
        return false;
    }

    public void finishWithBackAnimation() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public SpiceManager getSpiceManager(Context context) {
        return spiceManager;
    }

    // ===========================================================
    // Toolbar
    // ===========================================================

    /**
     * Binds the layout's tool_bar as the action bar. A transparent toolbar lies over full-screen
     * devotion images; the others take the primary colour.
     */
    public void setupToolbar(String title, boolean isTransparent) {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, title);
        toolbar.setBackgroundColor(isTransparent ? Color.TRANSPARENT : ContextCompat.getColor(this, R.color.color_primary));
    }

    public void setupToolbar() {
        setupToolbar("", false);
    }

    public void setToolbarTitle(Toolbar toolbar, String title) {
        toolbar.setTitle(title);
        // Also the window title, which the action bar toolbar takes again after onCreate.
        setTitle(title);
    }

    /**
     * Shows a back arrow on the toolbar that goes back like the back key.
     */
    public void setupBackMenu() {
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.img_icon_back);
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    public void applyToolbarInsets(Toolbar toolbar) {
        InsetsUtil.applySystemBarSpacing(toolbar, InsetsUtil.Edge.TOP, InsetsUtil.SpacingType.PADDING);
    }

    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
    }

    /**
     * Returns 0 when the platform has no status_bar_height dimension.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows or hides the floating "read devotion" button, fading it when animate is set and its
     * visibility changes.
     */
    public void controlFloatingActionBtnVisiblity(boolean animate, boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        if (animate && viewDevotionActionBtn.getVisibility() != visibility) {
            viewDevotionActionBtn.startAnimation(AnimationUtils.loadAnimation(this,
                    isVisible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        viewDevotionActionBtn.setVisibility(visibility);
    }

    // ===========================================================
    // Dialogs
    // ===========================================================

    public void showProgressDialog() {
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_loading_please_wait));
    }

    public void showProgressDialogWithCustomizedMsg(String msg) {
        // Any earlier dialog is dismissed first so a replaced dialog is never left showing.
        dismissProgressDialog();
        progressDialog = LoadingDialog.show(this, msg, true);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Not cancelable; OK runs onOk when one is given.
     */
    public void createAlertDialog(String message, Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                });
        builder.create().show();
    }

    /**
     * The email-not-verified alert: OK runs onOk when one is given, and the second button asks the
     * server to send the verification email to the given address again.
     */
    public void createEmailNotVerifiedDialog(String message, String email, Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                })
                .setNegativeButton("Resend Email", (dialog, id) -> resendVerificationEmailRequest(email));
        builder.create().show();
    }

    public void createTwoButtonDialog(String title, String message, String positiveText, String negativeText, Runnable onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (dialog, id) -> {
                    if (onPositive != null) {
                        onPositive.run();
                    }
                })
                .setNegativeButton(negativeText, (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }

    // ===========================================================
    // Launchers
    // ===========================================================

    /**
     * Started for a result so that the screen that launched it (or a screen between it and the
     * dashboard) receives the purchase dialogs' result in onActivityResult.
     */
    public void launchProductPurchaseInfo(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_PRODUCT_PURCHASE_INFO);
    }

    public void launchProductPurchaseFromHome(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_PRODUCT_PURCHASE_FROM_HOME);
    }

    /**
     * The share dialog shows a progress dialog while it prepares the image; it ends here.
     */
    public void launchSocialMediaShare(Intent intent) {
        dismissProgressDialog();
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WebviewContentActivity returns the Apple auth id read from the success page.
        if (requestCode == REQUEST_CODE_APPLE_SIGN_IN && resultCode == RESULT_OK
                && data != null && !StringUtil.isNullOrEmpty(data.getStringExtra("auth_id"))) {
            checkAppleUserStatusRequest(data.getStringExtra("auth_id"));
        }
    }

    // ===========================================================
    // Session
    // ===========================================================

    /**
     * Forgets the logged-in user and what was cached for them.
     */
    public void clearAllTemporaryCachedData() {
        CacheManager.cacheLoginUser(this, null);
        DataController.getInstance().homeDevotionList = null;
        DataController.getInstance().favouriteListMap = new HashMap<>();
        DataController.getInstance().setFavouriteDevotionMap(null);
        spiceManager.removeAllDataFromCache();
    }

    /**
     * The server refused the token: log out everywhere and start again from the launch screen.
     */
    public void sessionExpiredLogoutUser() {
        LoginManager.getInstance().logOut();
        clearAllTemporaryCachedData();

        Intent intent = new Intent(this, LaunchScreenActivity.class);
        // A new task without the logged-in screens, so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Loads the home devotions for the logged-in user, hands them to the dashboard's HomeFragment
     * through DataController and opens the dashboard in place of this screen. The extras (from a
     * notification: "from" and "page") are passed on to the dashboard.
     */
    public void getDashboardDevotionContentRequest(Bundle extras) {
        DashboardContentRequest request = new DashboardContentRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        spiceManager.execute(request, null, -1L, new DashboardContentRequestListener(extras));
    }

    private void launchDashboard(Bundle extras) {
        Intent intent = new Intent(this, DashboardMainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private class DashboardContentRequestListener implements RequestListener<Devotion[]> {

        private final Bundle extras;

        DashboardContentRequestListener(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            if (AppUtil.getSpiceRequestExceptionMsg(BaseActivity.this, spiceException).toUpperCase()
                    .equals(getString(R.string.status_unauthorized))) {
                sessionExpiredLogoutUser();
            } else {
                // No hand-over list: the home screen asks again and shows the error with the
                // local free devotions.
                launchDashboard(extras);
            }
        }

        @Override
        public void onRequestSuccess(Devotion[] devotionListResponse) {
            dismissProgressDialog();
            List<Devotion> homeDevotionList;
            // As in HomeFragment: a null or empty response, or an error on the first element,
            // gives the local free devotions; otherwise one status item is appended as the last
            // page.
            if (devotionListResponse == null || devotionListResponse.length <= 0
                    || !StringUtil.isNullOrEmpty(devotionListResponse[0].getErrorMsg())) {
                homeDevotionList = DevotionDataSource.loadFreeDevotions(BaseActivity.this);
            } else {
                homeDevotionList = new ArrayList<>(Arrays.asList(devotionListResponse));
                Devotion statusItem = new Devotion();
                int subscriptionStatus = AppUtil.isSubscriptionExpires(BaseActivity.this);
                if (subscriptionStatus == 0) {
                    statusItem.setIsSubscriptionEnded(true);
                    statusItem.setImageUrl(getString(R.string.product_subscription_ended_img_resource_name));
                } else if (subscriptionStatus == 2) {
                    statusItem.setIsTrialEnded(true);
                    statusItem.setImageUrl(getString(R.string.product_trial_ended_img_resource_name));
                } else {
                    statusItem.setIsSubscriptionActive(true);
                    statusItem.setImageUrl(getString(R.string.product_trial_ended_img_resource_name));
                }
                homeDevotionList.add(statusItem);
            }
            DataController.getInstance().homeDevotionList = homeDevotionList;
            launchDashboard(extras);
        }
    }

    // ===========================================================
    // Favourites
    // ===========================================================

    /**
     * Merges the server's favourites with the ones cached on this device (the device copy wins
     * for the same key, as in FavouriteFragment) and caches the result for the logged-in user.
     */
    public void updateFavouriteCache() {
        FavouriteLoadRequest request = new FavouriteLoadRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        spiceManager.execute(request, null, -1L, new RequestListener<Favourite[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.w(TAG, "Favourite list not loaded: " + AppUtil.getSpiceRequestExceptionMsg(BaseActivity.this, spiceException));
            }

            @Override
            public void onRequestSuccess(Favourite[] favourites) {
                Map<String, Devotion> favouriteMap = new HashMap<>();
                if (favourites != null) {
                    for (Favourite favourite : favourites) {
                        favouriteMap.put(String.valueOf(favourite.getDevotion().getId()), favourite.getDevotion());
                    }
                }
                favouriteMap.putAll(CacheManager.getCachedDevotionFavouriteMap(BaseActivity.this));
                CacheManager.cacheDevotionFavouriteMap(BaseActivity.this, favouriteMap);
                DataController.getInstance().setFavouriteDevotionMap(favouriteMap);
            }
        });
    }

    public void favouriteAddRequest(Context context, String devotionId) {
        FavouriteAddRequest request = new FavouriteAddRequest(context, devotionId);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        googleHttpSpiceManager.execute(request, null, -1L, new FavouriteUpdateRequestListener());
    }

    public void favouriteRemoveRequest(Context context, String devotionId) {
        FavouriteRemoveRequest request = new FavouriteRemoveRequest(context, devotionId);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        googleHttpSpiceManager.execute(request, null, -1L, new FavouriteUpdateRequestListener());
    }

    /**
     * The favourite is already toggled and cached on the device; the server's answer is only
     * logged.
     */
    private class FavouriteUpdateRequestListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.w(TAG, "Favourite not updated on the server: " + AppUtil.getSpiceRequestExceptionMsg(BaseActivity.this, spiceException));
        }

        @Override
        public void onRequestSuccess(String response) {
            Log.d(TAG, "Favourite updated on the server");
        }
    }

    // ===========================================================
    // Email verification
    // ===========================================================

    private void resendVerificationEmailRequest(String email) {
        showProgressDialog();
        ResendVerificationEmailRequest request = new ResendVerificationEmailRequest(this, email);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        googleHttpSpiceManager.execute(request, null, -1L, new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dismissProgressDialog();
                createAlertDialog(AppUtil.getSpiceRequestExceptionMsg(BaseActivity.this, spiceException), null);
            }

            @Override
            public void onRequestSuccess(String response) {
                dismissProgressDialog();
                createAlertDialog(String.format(getString(R.string.msg_email_verification), email), null);
            }
        });
    }

    // ===========================================================
    // Apple sign-in
    // ===========================================================

    /**
     * Asks the server for the Apple sign-in page and opens it in the web view, which returns the
     * auth id of the signed-in Apple account (see onActivityResult).
     */
    public void getAppleSignInLink() {
        showProgressDialog();
        AppleSignInLinkRequest request = new AppleSignInLinkRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        googleHttpSpiceManager.execute(request, null, -1L, new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dismissProgressDialog();
                createAlertDialog(AppUtil.getSpiceRequestExceptionMsg(BaseActivity.this, spiceException), null);
            }

            @Override
            public void onRequestSuccess(String link) {
                dismissProgressDialog();
                // An empty answer comes back as null.
                if (StringUtil.isNullOrEmpty(link)) {
                    createAlertDialog(getString(R.string.msg_error_generic), null);
                    return;
                }
                Intent intent = new Intent(BaseActivity.this, WebviewContentActivity.class);
                intent.putExtra("title", "SIGN IN WITH APPLE");
                intent.putExtra("url", link.trim());
                startActivityForResult(intent, REQUEST_CODE_APPLE_SIGN_IN);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    private void checkAppleUserStatusRequest(String authId) {
        JSONObject params = new JSONObject();
        try {
            params.put("auth_id", authId);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to build the Apple user parameters", e);
            return;
        }
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_signing_in_pls_wait));
        CheckAppleUserStatusRequest request = new CheckAppleUserStatusRequest(this, params);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        googleHttpSpiceManager.execute(request, null, -1L, new AppleUserRequestListener(params, true));
    }

    /**
     * A registered Apple account is logged in. An unknown one is registered once with the same
     * parameters, and the registration's answer is handled the same way.
     */
    private class AppleUserRequestListener implements RequestListener<AppleUserResponse> {

        private final JSONObject params;
        private final boolean registerIfNew;

        AppleUserRequestListener(JSONObject params, boolean registerIfNew) {
            this.params = params;
            this.registerIfNew = registerIfNew;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            createAlertDialog(AppUtil.getSpiceRequestExceptionMsg(BaseActivity.this, spiceException), null);
        }

        @Override
        public void onRequestSuccess(AppleUserResponse response) {
            if (response != null && response.isRegistered() && response.getUser() != null) {
                User user = response.getUser();
                CacheManager.cacheLoginUser(BaseActivity.this, user);
                io.sentry.protocol.User sentryUser = new io.sentry.protocol.User();
                sentryUser.setId(String.valueOf(user.getId()));
                sentryUser.setEmail(user.getEmail());
                sentryUser.setUsername(user.getName());
                Sentry.setUser(sentryUser);
                getDashboardDevotionContentRequest(null);
                updateFavouriteCache();
            } else if (registerIfNew) {
                RegisterAppleUserRequest request = new RegisterAppleUserRequest(BaseActivity.this, params);
                request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
                googleHttpSpiceManager.execute(request, null, -1L, new AppleUserRequestListener(params, false));
            } else {
                dismissProgressDialog();
                createAlertDialog(getString(R.string.msg_error_generic), null);
            }
        }
    }
}
