package com.braravia.dvo.views.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.StoreClientHelper;
import com.braravia.dvo.helpers.util.StringUtil;
import com.braravia.dvo.helpers.util.VersionUtils;
import com.braravia.dvo.viewmodels.model.PurchaseInfo;
import com.braravia.dvo.viewmodels.model.User;
import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.onesignal.OneSignal;

import io.sentry.android.core.SentryAndroid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * App-wide setup of the install timestamp, billing, crash reporting, push, the Facebook SDK and
 * Google Analytics, plus the shared SpiceManager.
 */
public class DVOApplication extends Application {
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    /**
     * Filled lazily by getTracker. A null entry is stored too and is never rebuilt.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public SpiceManager spiceManager;
    public Tracker gaTracker;
    public Boolean isShopifyCheckout = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Written only when missing, so later launches keep the first recorded time.
        if(StringUtil.isNullOrEmpty(CacheManager.getAppInstallationTimestamp(this))){
            //Cache current time stamp as app installation time
            CacheManager.cacheAppInstallationTimestamp(this);
        }

        //Store billing initialize
        StoreClientHelper.getInstance().initialize(this);

        // Initialise Sentry error reporting
        SentryAndroid.init(
                this,
                options -> {
                    options.setDsn("https://public@sentry.example/1");
                });

        //Initialise One Signal
        OneSignal.initWithContext(this, getString(R.string.onesignal_app_id));

        // The "nav" value from the notification's additional data drives redirection. A missing
        // key passes null through.
        OneSignal.getNotifications().addClickListener(notificationClickEvent -> {
            // Handle the click event
            JSONObject additionalData = notificationClickEvent.getNotification().getAdditionalData();
            if (additionalData != null) {
                // Extract data and handle
                String nav = additionalData.optString("nav", null);
                handleNotificationRedirection(nav);
            }
        });

        // Auto-init is enabled before fullyInitialize so the SDK starts with it on.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        //Google Analytics
        // Obtain the shared Tracker instance.
        setupGoogleAnalyticsTracker();

        //send app activate event
        AppEventsLogger.activateApp(this);
    }

    /**
     * Track App events with logged in user's Id + name
     *
     * @param eventCategory
     * @param eventAction
     * @param eventLabel
     */
    public void trackEvent(String eventCategory, String eventAction, String eventLabel) {

        // Events are dropped silently when there is no tracker.
        if (gaTracker != null) {
            //get logged in user info from caches
            User loggedInCachedUser = CacheManager.getCachedLoginUser(this);
            // "-" marks an anonymous user in custom dimension 1. A logged-in user gets "<id>
            // <name>".
            String uid = "-";

            gaTracker.enableAdvertisingIdCollection(true);

            //set uid (user id + name) for a logged in user
            if (loggedInCachedUser != null) {
                uid = loggedInCachedUser.getId() + " " + loggedInCachedUser.getName();
                // "&uid" stays on the shared tracker for later hits until it is set again.
                gaTracker.set("&uid", uid);
            } else {
                // A logged-out user's hits carry no earlier user's id.
                gaTracker.set("&uid", null);
            }

            // Build and send a GA Event.
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(eventCategory)
                    .setAction(eventAction)
                    .setLabel(eventLabel)
                    .setCustomDimension(1, uid) //GA Custom Dimension tracking
                    .build());
        }
    }

    /**
     * Track App events with logged in user's Id + name
     *
     * @param eventCategory
     * @param eventAction
     * @param eventLabel
     * @param customDimensions
     */
    public void trackEventWithProperties(String eventCategory, String eventAction,
                                         String eventLabel, Map<String, String> customDimensions) {

        if (gaTracker != null) {
            //get logged in user info from caches
            User loggedInCachedUser = CacheManager.getCachedLoginUser(this);
            String uid = "-";

            gaTracker.enableAdvertisingIdCollection(true);

            //set uid (user id + name) for a logged in user
            if (loggedInCachedUser != null) {
                uid = loggedInCachedUser.getId() + " " + loggedInCachedUser.getName();
                gaTracker.set("&uid", uid);
            } else {
                gaTracker.set("&uid", null);
            }

            // Build and send a GA Event.
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(eventCategory)
                    .setAction(eventAction)
                    .setLabel(eventLabel)
                    .setCustomDimension(1, uid) //GA Custom Dimension tracking
                    .setAll(customDimensions)
                    .build());
        }
    }

    public void trackScreenName(String screenName) {
        Tracker tracker = getTracker(DVOApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        tracker.setScreenName(screenName);
    }

    /**
     * Synchronized so concurrent first calls build only one tracker per name.
     */
    private synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker tracker = null;
            // Release builds use the prod config and other builds use the dev config.
            if (VersionUtils.isReleaseMode(this)) {
                tracker = analytics.newTracker(R.xml.app_tracker_prod);
            } else {
                tracker = analytics.newTracker(R.xml.app_tracker_dev);
            }

            if (trackerId == TrackerName.APP_TRACKER) {
                // app level tracker uses the release/dev config
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                // The global tracker replaces the release/dev tracker with its own config.
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                // no tracker config for other tracker types
                tracker = null;
            }

            // ECOMMERCE_TRACKER is stored as null, so callers asking for it get null.
            trackers.put(trackerId, tracker);

        }
        return trackers.get(trackerId);
    }

    public void trackEcommerceEvent(PurchaseInfo purchaseInfo, ProductAction productAction, Purchase purchase){
        // Create a product instance to represent item in transaction.
        Product product = new Product()
                        .setId(purchaseInfo.getBundleId())
                        .setName(purchaseInfo.getDescription())
                        .setCategory(purchaseInfo.isSubscriptionType() ? getString(R.string.product_type_subscription) : getString(R.string.product_type_non_subscription))
                        .setBrand(purchaseInfo.getBundleId())
                        .setVariant(String.valueOf(purchaseInfo.getPrice())) //(String) i.e Red/16Gb
                        .setPrice(Double.valueOf(purchaseInfo.getPrice()))
                        .setQuantity(1); //mandatory property

        // Build a product action
        productAction.setProductActionList(purchaseInfo.getDescription());


        if(!productAction.equals("click")){

            if(productAction.equals("purchase")) {

                productAction.setTransactionId(purchase.getOrderId())
                        .setTransactionAffiliation(getString(R.string.iab_transaction_affiliation)) //(String) A transaction affiliation.
                        .setTransactionRevenue(Double.valueOf(purchaseInfo.getPrice()));
            }
        }
        // Build a product impression and add to transaction.
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction)
                        .addImpression(product,purchaseInfo.getDescription()); // list origin of product for impression


        // Now set the source action, set screen name and send event data.
        Map<String, String> event = screenViewBuilder.build();
        // The screen name set here stays on APP_TRACKER and applies to its later hits.
        sendDataToTrackers(event, "Product Purchase Screen");

    }


    private void sendDataToTrackers(Map<String, String> event, String screenName) {
        // Set screen _name for standard views.
        Tracker tracker = getTracker(DVOApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(event);
    }

    /**
     * To track events on GA using a Customer Dimension
     * @param subscriptionTypeOrCategory
     */
    public void sendCustomDimension(String subscriptionTypeOrCategory){
        Tracker tracker = getTracker(DVOApplication.TrackerName.APP_TRACKER);
        // The screen name is set even when the value is empty and nothing is sent.
        tracker.setScreenName("Home Screen");

        if(!StringUtil.isNullOrEmpty(subscriptionTypeOrCategory)){
            // Send a screen view.
            if(subscriptionTypeOrCategory.equals(getString(R.string.product_subscription_annual_id))){
                tracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(3,"Yearly")
                        .build());
            }else if(subscriptionTypeOrCategory.equals(getString(R.string.product_subscription_monthly_id))){
                tracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(2,"Monthly")
                        .build());
            }else{
                tracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1,"Free Trial")
                        .build());
            }
        }
    }

    /**
     * To perform Google Analytics initialising & basic configurations
     */
    private void setupGoogleAnalyticsTracker(){
        // Called from onCreate so gaTracker exists before any trackEvent call.
        gaTracker = getTracker(DVOApplication.TrackerName.APP_TRACKER);
        gaTracker.enableAdvertisingIdCollection(true);
    }

    public SpiceManager getSpiceManager(Context cxt) {
        // A single SpiceManager is created on first request and shared by all callers.
        if (spiceManager == null) {
            spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        }
        return spiceManager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, after super, so secondary dex classes can load before
        // onCreate runs.
        MultiDex.install(this);
    }

    /**
     * To handle redirection URL links from arguments
     * @param notification_page
     */
    private void handleNotificationRedirection(String notification_page){
        // With the dashboard active the page is handled in place. Otherwise the app restarts from
        // the splash screen, which receives the page.
        if(DashboardMainActivity.isActive){
            DashboardMainActivity.instance.handleRedirection(notification_page);
        } else {
            //From deep link directly out of app (Either when app is killed or in background)
            Intent mainIntent =  new Intent(DVOApplication.this, SplashScreenActivity.class);
            // NEW_TASK is required to start an activity from the Application context. CLEAR_TASK
            // drops any activities left in the background task.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.putExtra("from", "notification");
            mainIntent.putExtra("page", notification_page);
            startActivity(mainIntent);
        }
    }
}
