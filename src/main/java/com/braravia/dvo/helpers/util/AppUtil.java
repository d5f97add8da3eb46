/*
 * Static helpers shared across the app. They build a support email from the cached login user and
 * device details, decide subscription state and the side-menu cover image from the cached expiry
 * date or free devotions, turn RoboSpice request failures into user-facing text, set REST timeouts
 * and the retry policy, and format time intervals. getEmailTemplate depends on getVersionInfo and
 * getDeviceName, and getSideMenuCoverImageResource depends on isSubscriptionExpires, so changing
 * what those return changes the email text and the cover choice. The class holds no mutable state,
 * and each method reads what it needs from the Context or the cached user.
 */
package com.braravia.dvo.helpers.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.data.DevotionDataSource;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.User;
import com.google.api.client.http.HttpResponseException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class AppUtil {

    public static final String SUBSCRIPTION_ACTIVE = "SUBSCRIPTION_ACTIVE";
    /**
     * Compared ignoring case in getSubscriptionActiveStatus, so "FALSE" also counts as inactive.
     */
    private static final String SUBSCRIPTION_INACTIVE = "false";
    public static final String SUBSCRIPTION_EXPIRES = "SUBSCRIPTION_EXPIRES";
    public static final float DEFAULT_BACKOFF_MULT = 1F;
    public static final long DEFAULT_DELAY_BEFORE_RETRY = 0L;
    public static final int DEFAULT_RETRY_COUNT = 1;
    private static final int REQUEST_TIMEOUT = 20 * 1000; // Request timeout 20 sec.
    private static final String TAG = "AppUtil";

    /**
     * Fills the email_template string with eight positional values in the order passed below, and
     * a missing subscription type, purchase date or expiry date goes through showDashIfEmpty. The
     * cached user is used without a null check, so this needs a logged-in user.
     */
    public static String getEmailTemplate(Context context) {
        String displayName;
        String email;
        User user = CacheManager.getCachedLoginUser(context);
        if (user.isFacebookLoginType()) {
            displayName = user.getName();
            email = user.getEmail();
        } else {
            displayName = user.getName();
            email = user.getEmail();
        }
        String subsExpDate = StringUtil.showDashIfEmpty(user.getSubsFormattedExpiryDate(context));
        String purchaseDate = StringUtil.showDashIfEmpty(user.getSubsFormattedPurchaseStartDate(context));
        // Removing every lowercase "v" and trimming turns "v 1.2 (5)" into "1.2 (5)", and an empty
        // version string stays empty.
        String appVersion = AppUtil.getVersionInfo(context).replace("v", "").trim();
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        String deviceModel = AppUtil.getDeviceName();
        return String.format(context.getString(R.string.email_template),
                displayName, email, StringUtil.showDashIfEmpty(user.getSubscriptionType(context)),
                purchaseDate, subsExpDate, appVersion, osVersion, deviceModel);
    }

    /**
     * Only the text "false", in any case, maps to inactive. Any other value, including an empty
     * string, maps to active, and a null value throws when equalsIgnoreCase is called on it.
     */
    public static String getSubscriptionActiveStatus(String active, Context context) {
        if (active.equalsIgnoreCase(AppUtil.SUBSCRIPTION_INACTIVE)) {
            return context.getString(R.string.subscription_status_inactive);
        } else {
            return context.getString(R.string.subscription_status_active);
        }
    }

    /**
     * Matches by prefix, so "com.example" also matches "com.example.pro". On the first match the
     * intent is pointed at that exact activity, so the caller can start the same intent
     * afterwards, and with no match the intent is left unchanged.
     */
    public static boolean isApplicationInstalled(Context context, Intent intent, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo app : appList) {
            if (app.activityInfo.packageName.startsWith(packageName)) {
                intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts from the active cover. That cover is also returned for a null user, when
     * isSubscriptionExpires yields 2 despite a stored date, when no free devotion is found, or
     * when the latest one is neither on trial nor ended.
     */
    public static String getSideMenuCoverImageResource(Context context) {
        String coverImage = context.getString(R.string.side_menu_cover_photo_active);
        User user = CacheManager.getCachedLoginUser(context);
        if (user != null) {
            String subscriptionExpirationDate = user.getSubscriptionExpirationDate();
            // Both null or empty and the "-" placeholder count as no subscription, the same test
            // that isSubscriptionExpires applies.
            if (!StringUtil.isNullOrEmpty(subscriptionExpirationDate) && !"-".equals(subscriptionExpirationDate)) {
                switch (isSubscriptionExpires(context)) {
                    case 0: // Subscription has expired.
                        coverImage = context.getString(R.string.side_menu_cover_photo_subs_expired);
                        break;
                    case 1: // Subscription is not expired yet.
                        coverImage = context.getString(R.string.side_menu_cover_photo_active);
                        break;
                }
            } else {
                // No subscription: base the cover on the latest free devotion's trial state.
                List<Devotion> freeDevotionsList = DevotionDataSource.loadFreeDevotions(context);
                if (freeDevotionsList != null && !freeDevotionsList.isEmpty()) {
                    // The last list element is treated as the latest devotion.
                    Devotion latestDevotion = freeDevotionsList.get(freeDevotionsList.size() - 1);
                    if (latestDevotion.isOnTrialContent()) {
                        coverImage = context.getString(R.string.side_menu_cover_photo_active);
                    } else if (latestDevotion.isTrialEnded()) {
                        coverImage = context.getString(R.string.side_menu_cover_photo_no_subs_free_ended);
                    }
                }
            }
        }
        return coverImage;
    }

    /**
     * Returns 0 for expired, 1 for not expired, and 2 when there is no user, no stored date, a "-"
     * placeholder, or a value that fails to parse.
     */
    public static int isSubscriptionExpires(Context context) {
        Date date1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            User user = CacheManager.getCachedLoginUser(context);
            if (user == null) {
                return 2; // No user account exist
            }
            String subscriptionExpirationDate = user.getSubscriptionExpirationDate();

            if (StringUtil.isNullOrEmpty(subscriptionExpirationDate) || "-".equals(subscriptionExpirationDate)) {
                return 2; // No data for trial or active subscription.
            }
            // The stored value is in epoch seconds, hence the multiplication: "1700000000" becomes
            // 1700000000000 ms. A non-numeric value throws NumberFormatException and ends in the
            // fallback return of 2.
            Date date2 = new Date(Long.parseLong(subscriptionExpirationDate) * 1000);
            // Formatting and then parsing with yyyy-MM-dd drops the time of day, leaving today's
            // local midnight. So an expiry instant later today still counts as not expired, and
            // only a midnight past the expiry instant gives 0.
            date1 = sdf.parse(sdf.format(new Date()));

            if (date1.after(date2)) {
                return 0; // Expired Subscription
            } else {
                return 1; // Non-Expired Subscription
            }
        } catch (ParseException | NumberFormatException e) {
            Log.e(TAG, "Failed to evaluate subscription expiry date", e);
        }
        return 2; // No subscription
    }

    /**
     * Opens a chooser limited to apps handling message/rfc822, and if no activity can handle it, a
     * short toast is shown instead.
     */
    public static void sendEmail(Context context, String emailBody) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@example.com"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "In App Purchase");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getIdentifier returns 0 when the name is not found, and -1 comes back only if the lookup
     * itself throws.
     */
    public static int getResourseId(String variableName, String resourceName, String packageName, Context context) {
        try {
            return context.getResources().getIdentifier(variableName, resourceName, packageName);
        } catch (Exception e) {
            Log.e(TAG, "Failed to resolve resource id for " + variableName, e);
            return -1;
        }
    }

    /**
     * Produces "v <name> (<code>)", e.g. "v 1.2 (5)", or "" when the package cannot be found.
     */
    public static String getVersionInfo(Context context) {
        try {
            return String.format("v %1$s (%2$s)", VersionUtils.getVersionName(context), String.valueOf(VersionUtils.getVersionCode(context)));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to read app version info", e);
        }
        return "";
    }

    // Check if internet connection is available.
    public static Boolean isNetworkConnected(Context context) {
        // Only checks that an active network exists, and its connected state is not consulted.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public static void createAlertDialog(String message, Context context) {
        // The dialog cannot be cancelled by back or outside taps. The OK button's empty listener
        // still closes it, because a positive button dismisses by default.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        // set message
        alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("OK", (arg0, arg1) -> {
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    public static boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager myPackageManager = context.getPackageManager();
        // Scans every installed application and needs an exact package-name match, unlike the
        // prefix match in isApplicationInstalled.
        List<ApplicationInfo> packages = myPackageManager.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    /**
     * Sets a 20-second connect and read timeout on the two known factory types, and any other
     * factory is left as it is.
     */
    public static void manageRequestTimeOuts(RestTemplate restTemplate) {
        final ClientHttpRequestFactory requestFactory = restTemplate.getRequestFactory();
        if (requestFactory instanceof HttpComponentsClientHttpRequestFactory) {
            HttpComponentsClientHttpRequestFactory httpComponentsClientHttpRequestFactory = ((HttpComponentsClientHttpRequestFactory) requestFactory);
            httpComponentsClientHttpRequestFactory.setConnectTimeout(REQUEST_TIMEOUT);
            httpComponentsClientHttpRequestFactory.setReadTimeout(REQUEST_TIMEOUT);
        } else if (requestFactory instanceof SimpleClientHttpRequestFactory) {
            SimpleClientHttpRequestFactory simpleClientHttpRequestFactory = ((SimpleClientHttpRequestFactory) requestFactory);
            simpleClientHttpRequestFactory.setConnectTimeout(REQUEST_TIMEOUT);
            simpleClientHttpRequestFactory.setReadTimeout(REQUEST_TIMEOUT);
        }
    }

    /**
     * One retry, with no delay before it and a backoff multiplier of 1.
     */
    public static DefaultRetryPolicy getSpiceManagerRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_RETRY_COUNT, DEFAULT_DELAY_BEFORE_RETRY, DEFAULT_BACKOFF_MULT);
    }

    /**
     * The order of the branches decides the message. A wrapped ResourceAccessException gives the
     * timeout text only when its own cause is a SocketTimeoutException, and the generic text
     * otherwise. No-network and server errors come next. Then, if the device is offline, the
     * network-unavailable text wins over any HTTP response or client error.
     */
    public static String getSpiceRequestExceptionMsg(final Context context, final SpiceException spiceException) {
        if (context != null) {
            String msg = context.getString(R.string.msg_error_generic);
            if (spiceException.getCause() instanceof ResourceAccessException) {
                if (spiceException.getCause().getCause() instanceof SocketTimeoutException) {
                    msg = context.getString(R.string.msg_error_connection_timeout);
                }
            } else if (spiceException instanceof NoNetworkException) {
                msg = spiceException.getMessage();
            } else if (spiceException.getCause() instanceof HttpServerErrorException) {
                msg = ((HttpServerErrorException) spiceException.getCause()).getStatusText();
            } else if (!AppUtil.isNetworkConnected(context)) {
                msg = context.getString(R.string.msg_error_network_unavailable);
            } else if (spiceException.getCause() instanceof HttpResponseException) {
                // A response without a body has null content: "" falls back to the generic text.
                msg = Objects.toString(((HttpResponseException) spiceException.getCause()).getContent(), "");
                // Response bodies are matched by substring without regard to case, so any body
                // mentioning invalid_credentials gives the fixed credentials text. Unmatched
                // bodies are shown as they are.
                if (msg.toLowerCase().contains("invalid_credentials")) {
                    msg = "Login credentials are invalid";
                } else if (msg.toLowerCase().contains("token_expired")) {
                    msg = context.getString(R.string.error_msg_token_expired);
                } else if (msg.toLowerCase().contains("token_not_provided")) {
                    // Fall back to the generic message.
                    msg = context.getString(R.string.msg_error_generic);
                }
            } else if (spiceException.getCause() instanceof HttpClientErrorException) {
                msg = ((HttpClientErrorException) spiceException.getCause()).getStatusCode().getReasonPhrase();
            }
            // A null or empty result falls back to the generic text, and every double quote is
            // stripped, so a quoted JSON string shows without its quotes.
            return (StringUtil.isNullOrEmpty(msg) ? context.getString(R.string.msg_error_generic) : msg).replace("\"", "");
        } else {
            // Without a context no string resource can be loaded, so a fixed English message is
            // returned.
            return "Error Encountered";
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the platform email pattern is applied.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void setCustomEditTextFont(Context context, EditText editText) {
        // A new Typeface is created from the asset file on each call.
        Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        editText.setTypeface(myFont);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This prefix test is case-sensitive. Manufacturer "acme" with model "acme X1" gives "Acme
        // X1", while model "X1" also gives "Acme X1", by joining the capitalized manufacturer with
        // the model.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched, and null or empty input
     * gives "".
     */
    private static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Returns the milliseconds elapsed since today's local midnight, so at 01:30 this is 5400000.
     */
    public static long getToNextDayRaw() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long todayMidnight = cal.getTimeInMillis();
        long now = System.currentTimeMillis();
        return now - todayMidnight;
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds: 3723000 gives 3723 s, that
     * is 1 h 2 min 3 s, returned as "01", "02", "03". Hours are not wrapped at 24, and the
     * sub-second remainder is dropped.
     */
    public static String[] splitToComponentTimes(long timeInterval) {
        int diffSeconds = (int) (timeInterval / 1000);
        int hours = diffSeconds / (60 * 60);
        int tempMinutes = diffSeconds - (hours * 60 * 60);
        int minutes = tempMinutes / 60;
        int seconds = tempMinutes - (minutes * 60);
        String mHours = hours < 10 ? "0" + hours : String.valueOf(hours);
        String mMinutes = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        String mSeconds = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
        return new String[]{mHours, mMinutes, mSeconds};
    }
}
