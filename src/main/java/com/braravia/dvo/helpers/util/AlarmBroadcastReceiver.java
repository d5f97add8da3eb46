/*
 * On an alarm broadcast, fetches dashboard devotions on a background thread and posts one reminder
 * notification chosen by the fetch result and the subscription state. onReceive calls goAsync and
 * runs getReminderDevotionRequest on a single-thread executor. A network failure posts the
 * upcoming free devotion as a trial big-picture notification. A valid response posts either a
 * subscription-end notice or the last returned devotion with its image; an empty or error response
 * falls back to today's free devotion or a trial-end notice. The context and reminderDevotion
 * fields are shared between onReceive and the helper methods.
 */
package com.braravia.dvo.helpers.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.data.DevotionDataSource;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.Notification;
import com.braravia.dvo.viewmodels.request.DashboardContentRequest;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private Context context;
    private Devotion reminderDevotion;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The application context is stored in a field for the helpers, because the worker thread
        // keeps running after onReceive returns.
        this.context = context.getApplicationContext();
        // goAsync keeps the broadcast alive after onReceive returns, until result.finish() is
        // called.
        final PendingResult result = goAsync();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                getReminderDevotionRequest();
            } finally {
                // This sits in a finally block, so it runs even when the request throws. The
                // broadcast is always finished and the executor's thread is released.
                result.finish();
                executor.shutdown();
            }

        });

    }

    private void createGenericNotification(Context context) {
        Notification notification = new Notification();
        notification.setBigContentTitle(context.getString(R.string.notification_reminder_title));
        notification.setContentText(context.getString(R.string.notification_reminder_content));
        notification.setContentTitle(context.getString(R.string.notification_reminder_title));
        notification.setSummaryText(context.getString(R.string.notification_reminder_content));
        notification.setTickerName(context.getString(R.string.notification_reminder_content));

        NotificationHelper.getInstance().generateNotification(context, NotificationHelper.NotificationType.NORMAL, notification);
    }

    /**
     * isTrial selects the trial-end or the subscription-end strings. Both variants post a NORMAL
     * notification with no picture.
     */
    private void createTrialSubEndNotification(Context context, boolean isTrial) {
        Notification notification = new Notification();
        if (isTrial) {
            notification.setBigContentTitle(context.getString(R.string.notification_trial_end_title));
            notification.setContentText(context.getString(R.string.notification_trial_end_content));
            notification.setContentTitle(context.getString(R.string.notification_trial_end_title));
            notification.setSummaryText(context.getString(R.string.notification_trial_end_content));
            notification.setTickerName(context.getString(R.string.notification_trial_end_content));

        } else {
            notification.setBigContentTitle(context.getString(R.string.notification_sub_end_title));
            notification.setContentText(context.getString(R.string.notification_sub_end_content));
            notification.setContentTitle(context.getString(R.string.notification_sub_end_title));
            notification.setSummaryText(context.getString(R.string.notification_sub_end_content));
            notification.setTickerName(context.getString(R.string.notification_sub_end_content));
        }
        NotificationHelper.getInstance().generateNotification(context, NotificationHelper.NotificationType.NORMAL, notification);
    }

    /**
     * Used when the network load throws. The background image is loaded synchronously, and
     * loadBitmap yields null on IOException.
     */
    private void createDevotionNotificationForTrial(Context context, Devotion reminderDevotion) {
        Notification notification = new Notification();
        notification.setBigContentTitle(reminderDevotion.getSermonLabel2());
        notification.setContentTitle(reminderDevotion.getSermonLabel2());
        notification.setContentText(reminderDevotion.getSermonLabel3());
        notification.setSummaryText(reminderDevotion.getSermonLabel1());
        notification.setTickerName(reminderDevotion.getDevotionDate());
        notification.setBigPicture(loadBitmap(reminderDevotion.getBackgroundImage().getUrl()));

        NotificationHelper.getInstance().generateNotification(context, NotificationHelper.NotificationType.BIG_PICTURE_TRIAL, notification);
    }

    /**
     * Reads the context field rather than a parameter. Posts BIG_PICTURE when a bitmap was loaded
     * and falls back to NORMAL when devotionBitmap is null.
     */
    private void createNotificationForDevotion(Devotion reminderDevotion, Bitmap devotionBitmap) {
        Notification notification = new Notification();
        notification.setBigContentTitle(reminderDevotion.getSermonLabel2());
        notification.setContentTitle(reminderDevotion.getSermonLabel2());
        notification.setContentText(reminderDevotion.getSermonLabel3());
        notification.setSummaryText(reminderDevotion.getSermonLabel1());
        notification.setTickerName(reminderDevotion.getDevotionDate());
        if (devotionBitmap != null) {
            notification.setBigPicture(devotionBitmap);
            NotificationHelper.getInstance().generateNotification(context, NotificationHelper.NotificationType.BIG_PICTURE, notification);
        } else {
            NotificationHelper.getInstance().generateNotification(context, NotificationHelper.NotificationType.NORMAL, notification);
        }

    }

    public void getReminderDevotionRequest() {
        Devotion[] result;
        try{
            DashboardContentRequest dashboardContentRequest = new DashboardContentRequest(context);
            // Any exception from the network load, not only IO, sends control to the offline trial
            // notification and ends the request.
            result = dashboardContentRequest.loadDataFromNetwork();
        } catch (Exception e) {
            createDevotionNotificationForTrial(context, DevotionDataSource.loadUpcomingFreeDevotion(context));
            return;
        }

        try {
            // A response counts as valid only when it is non-empty and its first element carries
            // an empty or null error message.
            if (result != null && result.length > 0 && StringUtil.isNullOrEmpty(result[0].getErrorMsg())) {
                // A zero from isSubscriptionExpires posts the subscription-end notice instead of a
                // devotion.
                if (AppUtil.isSubscriptionExpires(context)==0) {
                    createTrialSubEndNotification(context, false);
                } else {
                    // The last element of the array is the devotion shown. For example, with three
                    // results, result[2] is used.
                    reminderDevotion = result[result.length - 1];
                    if (reminderDevotion != null) {
                        Bitmap devotionBitmap = loadBitmap(reminderDevotion.getImageUrl());
                        createNotificationForDevotion(reminderDevotion, devotionBitmap);
                    }
                }
            } else {
                int todayImageResId;
                reminderDevotion = DataController.getInstance().getTodayFreeDevotion(context);
                // The fallback shows today's free devotion only while fewer than 32 free devotions
                // are stored. When the devotion is null, or the count is 32 or more, the trial-end
                // notice is posted instead.
                if (reminderDevotion != null && DevotionDataSource.loadFreeDevotions(context).size() < 32) {
                    // Here the devotion's image URL is resolved as a drawable resource name in
                    // this package, so the bitmap comes from app resources rather than the
                    // network.
                    todayImageResId = AppUtil.getResourseId(reminderDevotion.getImageUrl(), "drawable", context.getPackageName(), context);
                    Bitmap devotionBitmap = loadBitmap(todayImageResId);
                    createNotificationForDevotion(reminderDevotion, devotionBitmap);
                } else {
                    createTrialSubEndNotification(context, true);
                }
            }
        } catch (Exception ex) {
            // Exceptions after the fetch are logged and not rethrown, so the executor task still
            // reaches its finally block normally.
            Log.e(AlarmBroadcastReceiver.class.getSimpleName(), "Failed to handle reminder devotion", ex);
        }

    }

    /**
     * Picasso's get() blocks, so callers must be off the main thread. Returns null on IOException
     * so the caller can post a notification without a picture.
     */
    private Bitmap loadBitmap(String url) {
        try {
            return Picasso.get().load(url).get();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The resource-id variant uses the same blocking load and also returns null on IOException.
     */
    private Bitmap loadBitmap(int resId) {
        try {
            return Picasso.get().load(resId).get();
        } catch (IOException e) {
            return null;
        }
    }
}
