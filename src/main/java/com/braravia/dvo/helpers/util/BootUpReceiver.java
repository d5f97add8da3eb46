/*
 * Reschedules reminders whenever a broadcast is received. The daily reminder is set only when a
 * reminder time is cached, while the subscription-status and trial-expired reminders are always
 * configured, each with a null second argument.
 */
package com.braravia.dvo.helpers.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String reminderTime = CacheManager.getDailyReminder(context);
        if (!StringUtil.isNullOrEmpty(reminderTime)) {
            NotificationHelper.getInstance().configureDailyReminder(context, reminderTime);
        }
        NotificationHelper.getInstance().configureSubsStatusUpdateReminder(context, null);
        NotificationHelper.getInstance().configureTrialExpiredReminder(context, null);
    }
}
