/*
 * Stores and reads small pieces of local app state in one private SharedPreferences file named
 * DVO: the logged-in user as Gson JSON, that user's favourite devotions, reminder settings,
 * per-section font sizes and a few flags. Each static helper fetches the preferences again from
 * the Context it is given, so the class holds no state of its own. The cached user is the hub.
 * Favourites are filed under a key built from its id, and the subscription update reads the user,
 * changes it and writes it back. cacheLoginUser therefore has to run before favourites can be
 * saved or read. Every write goes through apply().
 */
package com.braravia.dvo.helpers.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.viewmodels.model.ValidateReceiptResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.sentry.Sentry;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CacheManager {
    /**
     * Name of the one preferences file that every method here reads and writes; changing it would
     * leave all previously saved values behind in the old file.
     */
    private static final String DVO = "DVO";
    /**
     * Prefix only: the stored key is this plus an underscore and the user id, e.g.
     * FAVOURITE_DEVOTION_LIST_42 for user 42, so each user id gets a separate entry.
     */
    private static final String FAVOURITE_LIST = "FAVOURITE_DEVOTION_LIST";

    private static final String DAILY_REMINDER = "DAILY_REMINDER";
    private static final String DAILY_NOT_OPEN_REMINDER = "DAILY_APP_NOT_OPEN_REMINDER";
    private static final String TRAIL_DAYS = "TRAIL_DAYS";

    /**
     * Key for the whole User serialized to JSON, not just an id.
     */
    private static final String USER_ACCOUNT = "USER_ACCOUNT";
    private static final String EMAIL_CONFIRMATION_DONE = "EMAIL_CONFIRMATION_DONE";

    private static final String APP_INSTALLATION_TIMESTAMP = "APP_INSTALLATION_TIMESTAMP";
    private static final String SHOW_NOTIFICATION = "SHOW_NOTIFICATION";

    public static void cacheNotificationShown(Context context, boolean notificationShown) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_NOTIFICATION, notificationShown);
        editor.apply();
    }

    public static boolean getNotificationShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        boolean notificationShown = false;

        // Returns false when the flag was never written; the contains check and the getBoolean
        // default give the same answer in that case.
        if (sharedPreferences.contains(SHOW_NOTIFICATION)) {
            notificationShown = sharedPreferences.getBoolean(SHOW_NOTIFICATION, false);
        }

        return notificationShown;
    }

    /**
     * Saves nothing when no user is cached or the cached id is 0 or less, so favourites passed in
     * while logged out are dropped without any error.
     */
    public static void cacheDevotionFavouriteMap(Context context, Map<String, Devotion> favouriteMap) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Reads and parses the whole cached user JSON just to get the id for the key.
        long userId = getCachedUserId(context);

        if (userId > 0) {
            String differentiatedKey = FAVOURITE_LIST + "_" + String.valueOf(userId);
            String favouriteListJsonString = gson.toJson(favouriteMap); //converting map to json string
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString(differentiatedKey, favouriteListJsonString);
            editor.apply();
        }
    }

    /**
     * Returns a new empty map when there is no user with a positive id or nothing is stored for
     * that user; otherwise it returns the map Gson builds from that user's entry, so each user id
     * sees only its own favourites.
     */
    public static Map<String, Devotion> getCachedDevotionFavouriteMap(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        Map<String, Devotion> favouriteList = new HashMap<>();
        long userId = getCachedUserId(context);

        if (userId > 0) {
            String differentiatedKey = FAVOURITE_LIST + "_" + String.valueOf(userId);
            String dataString = sharedPreferences.getString(differentiatedKey, "");

            if (!StringUtil.isNullOrEmpty(dataString)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic Map<String, Devotion> type,
                // so Gson builds Devotion values instead of generic maps.
                Type type = new TypeToken<Map<String, Devotion>>() {
                }.getType();
                favouriteList = gson.fromJson(dataString, type); //converting string back to map
            }
        }

        return favouriteList;
    }

    /**
     * Falls back to 0 when no user is cached; the favourites methods treat any id of 0 or less as
     * no user.
     */
    private static long getCachedUserId(Context context) {
        User user = getCachedLoginUser(context);

        if (user != null) {
            return user.getId();
        } else {
            return 0;
        }
    }

    /**
     * The string is saved first and then the same string goes to NotificationHelper, so
     * getDailyReminder returns the new value even if the scheduling call throws.
     */
    public static void configureDailyReminder(Context context, String dateTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DAILY_REMINDER, dateTime);
        editor.apply();

        NotificationHelper.getInstance().configureDailyReminder(context, dateTime);
    }

    public static void setDailyAppNotOpenReminder(Context context, int days) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(DAILY_NOT_OPEN_REMINDER, days);
        editor.apply();
    }

    /**
     * Returns 0 when the count has never been set; getTrialExpiredReminderDays below behaves the
     * same way.
     */
    public static int getDailyAppNotOpenReminder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(DAILY_NOT_OPEN_REMINDER, 0);
    }

    public static void setTrialExpiredReminderDays(Context context, int days) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TRAIL_DAYS, days);
        editor.apply();
    }

    public static int getTrialExpiredReminderDays(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TRAIL_DAYS, 0);
    }

    /**
     * Returns an empty string, not null, when no reminder has been configured.
     */
    public static String getDailyReminder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DAILY_REMINDER, "");
    }

    /**
     * Each section's size is stored under the enum constant's string, e.g. SERMON1_SIZE; a null
     * fontSize throws NullPointerException at toString().
     */
    public static void configureDevotionContentFontSizeInSP(Context context, float size, DevotionContentTypeFontSize fontSize) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(fontSize.toString(), size);
        editor.apply();
    }

    public static float getDevotionContentFontSizeInSP(Context context, DevotionContentTypeFontSize fontSize) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);

        // A saved value always wins. Only the fallback differs: SERMON0 gets 24, SERMON1 and
        // SERMON2 get 16, and the final branch, reached by SERMON3, gets 14.
        if (fontSize.equals(DevotionContentTypeFontSize.SERMON0_SIZE)) {
            return sharedPreferences.getFloat(fontSize.toString(), SERMON0_DEFAULT_FONT_SIZE_SP);
        } else if (fontSize.equals(DevotionContentTypeFontSize.SERMON1_SIZE)) {
            return sharedPreferences.getFloat(fontSize.toString(), SERMON1_DEFAULT_FONT_SIZE_SP);
        } else if (fontSize.equals(DevotionContentTypeFontSize.SERMON2_SIZE)) {
            return sharedPreferences.getFloat(fontSize.toString(), SERMON2_DEFAULT_FONT_SIZE_SP);
        } else {
            return sharedPreferences.getFloat(fontSize.toString(), SERMON3_DEFAULT_FONT_SIZE_SP);
        }
    }

    /**
     * Replaces the whole stored user; updateLocallyCachedSubscriptionStatus relies on this to
     * persist its changes.
     */
    public static void cacheLoginUser(Context context, User user) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String userString = gson.toJson(user);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_ACCOUNT, userString);
        editor.apply();
    }

    public static User getCachedLoginUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        User user = null;

        // Returns null both when no user was ever cached and when StringUtil.isNullOrEmpty returns
        // true for the stored string.
        if (sharedPreferences.contains(USER_ACCOUNT)) {
            String dataString = sharedPreferences.getString(USER_ACCOUNT, "");

            if (!StringUtil.isNullOrEmpty(dataString)) {
                Gson gson = new Gson();
                user = gson.fromJson(dataString, User.class);
            }
        }

        return user;
    }

    public static void cacheEmailConfirmationFlag(Context context, boolean emailConfirmDone) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(EMAIL_CONFIRMATION_DONE, emailConfirmDone);
        editor.apply();
    }

    public static boolean getEmailConfirmationFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        boolean emailConfirmDone = false;

        if (sharedPreferences.contains(EMAIL_CONFIRMATION_DONE)) {
            emailConfirmDone = sharedPreferences.getBoolean(EMAIL_CONFIRMATION_DONE, false);
        }

        return emailConfirmDone;
    }

    /**
     * Overwrites any earlier value each time it runs, so it keeps the time of the latest call in
     * whatever format DateTimeHelper.getCurrentTimeStamp returns.
     */
    public static void cacheAppInstallationTimestamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(APP_INSTALLATION_TIMESTAMP, DateTimeHelper.getCurrentTimeStamp());
        editor.apply();
    }

    /**
     * Returns null, not an empty string, when no timestamp has been stored.
     */
    public static String getAppInstallationTimestamp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DVO, Context.MODE_PRIVATE);
        String timeStamp = null;

        if (sharedPreferences.contains(APP_INSTALLATION_TIMESTAMP)) {
            timeStamp = sharedPreferences.getString(APP_INSTALLATION_TIMESTAMP, null);
        }

        return timeStamp;
    }

    /**
     * Does nothing when no user is cached. Otherwise it copies the receipt's expiry, start date,
     * plan and active status onto the cached user and saves it. It then sets the same user on Sentry so
     * later error reports carry its id, email and name.
     */
    public static void updateLocallyCachedSubscriptionStatus(Context context, ValidateReceiptResponse response) {
        // Works on a copy freshly parsed from preferences, so the changes below last only because
        // cacheLoginUser writes that copy back.
        User user = CacheManager.getCachedLoginUser(context);

        if (user != null) {
            // UPDATE LOCALLY
            user.setSubscriptionExpirationDate(response.getExpireDate());
            user.setStartDate(response.getStartDate());
            user.setPlanType(response.getPlanType());
            user.setActiveUser(response.getActiveStatus());
            CacheManager.cacheLoginUser(context, user);

            // Fully qualified because the app's own User class is already imported under the short
            // name.
            io.sentry.protocol.User sentryUser = new io.sentry.protocol.User();
            sentryUser.setId(String.valueOf(user.getId()));
            sentryUser.setEmail(user.getEmail());
            sentryUser.setUsername(user.getName());
            Sentry.setUser(sentryUser);
        }
    }

    /**
     * The string values double as SharedPreferences keys in the same file as the other settings,
     * so editing them would strand sizes saved under the old keys.
     */
    public enum DevotionContentTypeFontSize {
        SERMON0_SIZE("SERMON0_SIZE"),
        SERMON1_SIZE("SERMON1_SIZE"),
        SERMON2_SIZE("SERMON2_SIZE"),
        SERMON3_SIZE("SERMON3_SIZE");
        private final String stringValue;

        private DevotionContentTypeFontSize(final String value) {
            stringValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    public static final float SIZE_TO_INCREASE = 2f;
    public static final float FONT_SIZE_TO_INCREMENT = 1.1f;
    public static final float INCREMENT_MAX_RATE = 1.8f;
    public static final float TIMES_TO_INCREASE = 4;

    /**
     * Fallback sizes in sp that getDevotionContentFontSizeInSP returns until a size is saved for
     * that section.
     */
    public static final float SERMON0_DEFAULT_FONT_SIZE_SP = 24f;
    public static final float SERMON1_DEFAULT_FONT_SIZE_SP = 16f;
    public static final float SERMON2_DEFAULT_FONT_SIZE_SP = 16f;
    public static final float SERMON3_DEFAULT_FONT_SIZE_SP = 14f;
}
