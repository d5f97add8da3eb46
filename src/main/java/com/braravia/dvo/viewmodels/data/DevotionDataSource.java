/*
 * Loads bundled JSON assets into model lists and works out how many free-trial devotions a user
 * can see. Each loader reads an asset into a string, takes its "results" array and maps every
 * element to a model with Gson. The free listing is trimmed to a day count based on the app's
 * first install time. A marker entry is then appended, for either an ongoing or an ended trial.
 * Every method is static and keeps no state between calls.
 */
package com.braravia.dvo.viewmodels.data;

import android.content.Context;
import android.util.Log;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.DateTimeHelper;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.DevotionPurchaseItem;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevotionDataSource {

    private static final String TAG = "DevotionDataSource";
    private static final String FREE_DEVOTION_FILE_PATH = "json/free_devotion.json";
    private static final String PURCHASE_OPTIONS_FILE_PATH = "json/devotion_purchase_options.json";
    /**
     * Length of the free trial in days; it is also the highest value
     * getDaysFromAppInstallationDate returns.
     */
    private static final int TOTAL_FREE_DEVOTION = 31;
    
    /**
     * Reads the whole asset into a UTF-8 string, sizing the buffer from available(); when opening
     * or reading throws IOException, the failure is logged and null is returned.
     */
    private static String loadJSONFromAsset(Context context, String filePath) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Log.e(TAG, "Failed to load JSON asset: " + filePath, ex);
        }
        return json;
    }

    /**
     * Returns every free devotion in file order, each flagged free; on a JSONException the error
     * is logged and the devotions parsed before it are kept.
     */
    public static List<Devotion> loadCompleteFreeDevotions(Context context) {
        List<Devotion> completeList = new ArrayList<>();
        String jsonDevotions = loadJSONFromAsset(context, FREE_DEVOTION_FILE_PATH);
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(jsonDevotions);
            JSONArray jsonResponse = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonResponse.length(); i++) {
                JSONObject rec = jsonResponse.getJSONObject(i);
                Devotion devotion = gson.fromJson(rec.toString(), Devotion.class);
                devotion.setIsFreeDevotion(true);
                completeList.add(devotion);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse complete free devotions JSON", e);
        }
        return completeList;
    }

    public static List<Devotion> loadFreeDevotions(Context context) {
        List<Devotion> devotionList = new ArrayList<>();
        String jsonDevotions = loadJSONFromAsset(context, FREE_DEVOTION_FILE_PATH);
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(jsonDevotions);
            JSONArray jsonResponse = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonResponse.length(); i++) {
                JSONObject rec = jsonResponse.getJSONObject(i);
                Devotion devotion = gson.fromJson(rec.toString(), Devotion.class);
                devotion.setIsFreeDevotion(true);
                devotionList.add(devotion);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse free devotions JSON", e);
        }

        Integer numberOfDaysFromTrialStart = getDaysFromAppInstallationDate(context);
        if (numberOfDaysFromTrialStart != null && numberOfDaysFromTrialStart > 0 && !devotionList.isEmpty()) {
            // The visible count is the day count, capped at the file's length: with 5 days, the
            // first 5 devotions are kept and an on-trial marker is added, giving 6 entries.
            List<Devotion> totalDaysSinceFreeTrial = devotionList.subList(0, Math.min(numberOfDaysFromTrialStart, devotionList.size()));
            // The ended marker is used only when exactly 31 devotions are visible, which needs 31
            // days and a file of at least 31 entries; with a shorter file the on-trial marker is
            // always used.
            if (totalDaysSinceFreeTrial.size() == TOTAL_FREE_DEVOTION) {
                //The trial period is ended.
                Devotion trialEndedItem = new Devotion();
                trialEndedItem.setIsTrialEnded(true);
                // The marker's image URL holds a drawable resource name, not a web address; the
                // listing adapter resolves it as a drawable for free entries.
                trialEndedItem.setImageUrl(context.getString(R.string.product_trial_ended_img_resource_name));
                totalDaysSinceFreeTrial.add(trialEndedItem);
            } else {
                //On free trial content
                Devotion onTrialContentItem = new Devotion();
                onTrialContentItem.setIsOnTrialContent(true);
                onTrialContentItem.setImageUrl(context.getString(R.string.product_trial_active_img_resource_name));
                totalDaysSinceFreeTrial.add(onTrialContentItem);
            }
            // The returned list is a subList view over devotionList, and adding to the view
            // inserts the marker into the backing list right after the visible range.
            return totalDaysSinceFreeTrial;
        }
        return new ArrayList<>(); // No free devotions available
    }

    /**
     * Returns the free devotion at the newest unlocked day: with 5 days and at least 5 entries it
     * is the fifth devotion, index 4. It returns null when the count is not positive or no
     * devotions are loaded.
     */
    public static Devotion loadUpcomingFreeDevotion(Context context) {
        List<Devotion> devotionList = loadCompleteFreeDevotions(context);
        int daysElapsedSinceInstallation = getDaysFromAppInstallationDate(context);
        if (daysElapsedSinceInstallation > 0 && !devotionList.isEmpty()) {
            int count = Math.min(daysElapsedSinceInstallation, devotionList.size());
            int upcomingIndex = Math.max(0, count - 1);
            return devotionList.subList(upcomingIndex, count).get(0);
        }
        return null;
    }

    public static List<DevotionPurchaseItem> loadPurchaseOptions(Context context) {
        List<DevotionPurchaseItem> purchaseItems = new ArrayList<>();
        String jsonDevotions = loadJSONFromAsset(context, PURCHASE_OPTIONS_FILE_PATH);
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(jsonDevotions);
            JSONArray jsonResponse = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonResponse.length(); i++) {
                JSONObject rec = jsonResponse.getJSONObject(i);
                DevotionPurchaseItem item = gson.fromJson(rec.toString(), DevotionPurchaseItem.class);
                purchaseItems.add(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse purchase options JSON", e);
        }
        return purchaseItems;
    }

    /**
     * Turns the whole days since first install into a day count from 3 to 31. Days 0 to 28 map to
     * 3 to 31, for example 2 days gives 5. Anything past 28 gives 31, and a negative difference
     * gives 3.
     */
    public static Integer getDaysFromAppInstallationDate(Context context) {
        long daysCounter = DateTimeHelper.getDays(DateTimeHelper.getFirstInstallTime(context), DateTimeHelper.getCurrentTimeStamp());
        if (daysCounter >= 0) {
            if (daysCounter <= 28) {
                daysCounter = daysCounter + 3;
            } else {
                daysCounter = TOTAL_FREE_DEVOTION;
            }
        } else {
            daysCounter = 3; //3 days devotion will always be free
        }
        return (int) daysCounter;
    }
}
