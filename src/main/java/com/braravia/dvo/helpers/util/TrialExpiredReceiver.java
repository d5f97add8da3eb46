/*
 * Handles the broadcast by fetching dashboard content off the main thread and then either cancels
 * the trial-expired reminder or counts a reminder day and possibly posts a trial-ended or
 * subscription-ended notification. goAsync keeps the broadcast alive until the work on a shared
 * single-thread executor finishes.
 */
package com.braravia.dvo.helpers.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.data.DevotionDataSource;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.Notification;
import com.braravia.dvo.viewmodels.request.DashboardContentRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrialExpiredReceiver extends BroadcastReceiver {

    /**
     * One shared thread, so overlapping broadcasts are processed one after another in arrival
     * order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        // finish is called in the finally block, so the broadcast is released even when the work
        // throws.
        final PendingResult pendingResult = goAsync();

        EXECUTOR.execute(() -> {
            try {
                getReminderDevotionRequest(appContext);
            } finally {
                pendingResult.finish();
            }
        });
    }

    /**
     * The flag picks the trial-ended or subscription-ended string set; both are posted with the
     * TRIAL type.
     */
    private void createTrialSubEndNotification(Context context, boolean isTrialExpired) {
        Notification notification = new Notification();
        if(isTrialExpired) {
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
        NotificationHelper.getInstance().generateNotification(context, NotificationHelper.NotificationType.TRIAL, notification);

    }

    public void getReminderDevotionRequest(Context context) {
        Devotion[] devotions = null;
        // A network failure is logged and leaves devotions null, which is then handled like an
        // error response.
        try {
            devotions = new DashboardContentRequest(context).loadDataFromNetwork();
        } catch (Exception e) {
            Log.e("TrialExpiredReceiver", "Failed to fetch dashboard content", e);
        }
        try {
            // Content counts as available when the first devotion has no error message; the
            // reminder is then cancelled and the day counter is left alone.
            if (devotions != null && devotions.length > 0 && StringUtil.isNullOrEmpty(devotions[0].getErrorMsg())) {
                NotificationHelper.getInstance().cancelTrialExpiredReminder(context);
            } else {
                Devotion todayDevotion = DataController.getInstance().getTodayFreeDevotion(context);
                // Goes on only when there is no free devotion for today or at least 32 free
                // devotions are stored.
                if (todayDevotion == null || DevotionDataSource.loadFreeDevotions(context).size() >= 32) {
                    //check for trial expire
                    int subsExpireStatus = AppUtil.isSubscriptionExpires(context);
                    // Status 2 is read as the trial expiring today and 0 as the subscription
                    // expiring today; any other status produces no notification.
                    boolean isTrialExpireToday = subsExpireStatus == 2;
                    boolean isSubsExpireToday = subsExpireStatus == 0;
                    //based on the trialExpire, will produce different messages
                    //trial expire: expired trial info
                    //sub expire: no active subscription info
                    if(CacheManager.getTrialExpiredReminderDays(context) == 1 ||
                            CacheManager.getTrialExpiredReminderDays(context) == 5 ||
                            CacheManager.getTrialExpiredReminderDays(context) == 7) {
                        if (isTrialExpireToday || isSubsExpireToday) {
                            createTrialSubEndNotification(context, isTrialExpireToday);
                        }
                    }
                    //Increment count
                    CacheManager.setTrialExpiredReminderDays(context, (CacheManager.getTrialExpiredReminderDays(context) + 1));
                }
            }
        } catch (Exception e) {

        }

    }


}
