/*
 * Counts each broadcast in a cached "app not opened" reminder counter and posts a come-back
 * notification only on selected counts. The counter is read before it is incremented, so the
 * notification appears when the stored value is 5, 10, 20 or 40, and every broadcast adds one
 * whether or not a notification was shown.
 */
package com.braravia.dvo.helpers.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.model.Notification;

public class SubscriptionStatusUpdateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //show notification only at selected reminder counts
        if( CacheManager.getDailyAppNotOpenReminder(context) == 5 ||
                CacheManager.getDailyAppNotOpenReminder(context) == 10 ||
                CacheManager.getDailyAppNotOpenReminder(context) == 20 ||
                CacheManager.getDailyAppNotOpenReminder(context) == 40)  {
            createPullBackNotification(context);
        }
        //increase the reminder count
        CacheManager.setDailyAppNotOpenReminder(context, CacheManager.getDailyAppNotOpenReminder(context) + 1);

    }

    /**
     * Fills every text field from the come-back string resources and posts the notification with
     * the PULL_BACK type.
     */
    private void createPullBackNotification(Context context) {
        Notification notification = new Notification();
        notification.setBigContentTitle(context.getString(R.string.notification_come_back_title));
        notification.setContentText(context.getString(R.string.notification_come_back_content));
        notification.setContentTitle(context.getString(R.string.notification_come_back_title));
        notification.setSummaryText(context.getString(R.string.notification_come_back_content));
        notification.setTickerName(context.getString(R.string.notification_come_back_content));
        NotificationHelper.getInstance().generateNotification(context, NotificationHelper.NotificationType.PULL_BACK, notification);

    }


}
