/*
 * Schedules daily repeating alarms aimed at three broadcast receivers, and builds and posts the
 * app's notifications. Each configure method parses an "HH:mm" string, sets a Calendar to that
 * time today and registers an RTC_WAKEUP alarm that repeats daily. The matching cancel method
 * rebuilds a PendingIntent with the same receiver class, action and request code 0, which is what
 * lets AlarmManager find and remove the alarm. generateNotification routes by NotificationType to
 * builders that all start from newBuilder, so on API 26+ every notification goes through one
 * channel.
 */
package com.braravia.dvo.helpers.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.model.Notification;
import com.braravia.dvo.views.activity.DashboardMainActivity;

import java.util.Calendar;

/**
 * Schedules the app's daily alarms and posts its notifications. Every method works on the Context
 * passed in; the only state kept is the copy receiver of the notification last posted with one.
 */
public class NotificationHelper {
    private static final String SAD_FACE_EMOJI = "\ud83d\ude1e";
    /**
     * Every notification on API 26+ is posted to this single channel. A channel's settings belong
     * to its id, so a different id means a new channel.
     */
    private static final String CHANNEL_ID = "dvo_reminders";
    /**
     * Created on the first getInstance call. Because the singleton lives across calls,
     * copyReceiver can be unregistered by a later notification.
     */
    private static NotificationHelper notificationHelper;
    /**
     * Holds the receiver registered for the most recent Copy action. It is replaced, after being
     * unregistered, whenever another notification with that action is built.
     */
    private BroadcastReceiver copyReceiver;

    private NotificationHelper() {}

    public static NotificationHelper getInstance(){
        if(notificationHelper == null) {
            notificationHelper = new NotificationHelper();
        }

        return notificationHelper;
    }

    public void configureSubsStatusUpdateReminder(Context context, String timeInFormat) {
        int hour = 0;
        int min = 0;

        // Expects "HH:mm". For example, "07:30" gives hour 7 and minute 30. A null or empty string
        // schedules 00:00. A string without a colon throws ArrayIndexOutOfBoundsException, and
        // non-numeric parts throw NumberFormatException.
        if(!StringUtil.isNullOrEmpty(timeInFormat)) {
            String[] time = timeInFormat.split(":");
            hour = Integer.parseInt(time[0]);
            min = Integer.parseInt(time[1]);
        }

        // The date stays today and milliseconds are left as read. If the time has already passed
        // today, the start time is in the past, and AlarmManager fires such an alarm straight
        // away.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(context, SubscriptionStatusUpdateBroadcastReceiver.class);
        intent.setAction("com.android.activity.SUBS_STATUS_UPDATE_SILENT_REMINDER");
        // The receiver class, action and request code 0 make up the PendingIntent's identity.
        // Setting an alarm with an equal PendingIntent replaces the earlier alarm, so calling this
        // again moves the time rather than adding a second alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. INTERVAL_DAY repeats every 24
        // hours from the start time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void configureAppOpenReminder(Context context, String timeInFormat) {
        int hour = 0;
        int min = 0;

        if(!StringUtil.isNullOrEmpty(timeInFormat)) {
            String[] time = timeInFormat.split(":");
            hour = Integer.parseInt(time[0]);
            min = Integer.parseInt(time[1]);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        // This is the same receiver, action and request code as configureSubsStatusUpdateReminder.
        // Either method therefore replaces the alarm set by the other, and cancelAppOpenReminder
        // removes it whichever method set it.
        Intent intent = new Intent(context, SubscriptionStatusUpdateBroadcastReceiver.class);
        intent.setAction("com.android.activity.SUBS_STATUS_UPDATE_SILENT_REMINDER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void cancelAppOpenReminder(Context context) {
        // Cancellation matches on the PendingIntent's identity, so this intent must keep the
        // receiver and action used when scheduling.
        Intent intent = new Intent(context, SubscriptionStatusUpdateBroadcastReceiver.class);
        intent.setAction("com.android.activity.SUBS_STATUS_UPDATE_SILENT_REMINDER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void configureDailyReminder(Context context, String timeInFormat) {
        int hour = 0;
        int min = 0;

        if(!StringUtil.isNullOrEmpty(timeInFormat)) {
            String[] time = timeInFormat.split(":");
            hour = Integer.parseInt(time[0]);
            min = Integer.parseInt(time[1]);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction("com.android.activity.DAILY_DEVOTION_REMINDER");
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it is in the
        // stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void cancelDailyReminder(Context context) {
        // Intent flags are not part of PendingIntent matching, so leaving out
        // FLAG_INCLUDE_STOPPED_PACKAGES here still finds the alarm set by configureDailyReminder.
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction("com.android.activity.DAILY_DEVOTION_REMINDER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void configureTrialExpiredReminder(Context context, String timeInFormat) {
        int hour = 0;
        int min = 0;

        if(!StringUtil.isNullOrEmpty(timeInFormat)) {
            String[] time = timeInFormat.split(":");
            hour = Integer.parseInt(time[0]);
            min = Integer.parseInt(time[1]);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        // Uses the same request code 0 as the other alarms but a different receiver and action, so
        // this is a separate PendingIntent and a separate alarm.
        Intent intent = new Intent(context, TrialExpiredReceiver.class);
        intent.setAction("com.android.activity.TRIAL_EXPIRED_REMINDER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void cancelTrialExpiredReminder(Context context) {
        Intent intent = new Intent(context, TrialExpiredReceiver.class);
        intent.setAction("com.android.activity.TRIAL_EXPIRED_REMINDER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * equals is called on notificationType, so a null type throws. INBOX and BIG_TEXT match no
     * branch and post nothing.
     */
    public void generateNotification(Context context, NotificationType notificationType, Notification notification) {
        if(notificationType.equals(NotificationType.BIG_PICTURE)) {
            generateBigPictureNotification(context, notification);
        }
        else if(notificationType.equals(NotificationType.NORMAL)) {
            generateNormalNotification(context, notification);
        }
        else if(notificationType.equals(NotificationType.BIG_PICTURE_TRIAL)) {
            generateBigPictureWithActionButtonsNotification(context, notification);
        }
        else if(notificationType.equals(NotificationType.TRIAL)) {
            generateTrialNotification(context, notification);
        }
        else if(notificationType.equals(NotificationType.PULL_BACK)) {
            generatePullBackNotification(context);
        }
    }

    public void generateNormalNotification(Context context, Notification notification) {
        Intent intent = new Intent(context, DashboardMainActivity.class);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is shared by the normal, trial and both big-picture notifications, so
        // each one replaces whichever of them is showing. The pull-back notification uses id 10
        // and sits beside them.
        int notificationId = 0;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Builds an android.resource Uri from the package and the raw resource id. On API 26+ the
        // channel's sound is used instead, as newBuilder describes.
        Uri audioScheme = Uri.parse("android.resource://com.braravia.dvo/" + R.raw.dvo_alert);

        // Build the notification.
        android.app.Notification.Builder notificationBuilder = newBuilder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(notification.getContentTitle())
                .setContentText(notification.getContentText())
                .setContentTitle(notification.getContentTitle())
                .setSound(audioScheme)
                .setPriority(android.app.Notification.PRIORITY_MAX)
                .setContentIntent(notifyIntent);
        android.app.Notification builtNotification = notificationBuilder.build();

        // Assigning flags, rather than OR-ing into them, leaves only auto-cancel, so the
        // notification is dismissed when tapped.
        builtNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        builtNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;

        notificationManager.notify(notificationId, builtNotification);
    }

    public void generatePullBackNotification(Context context) {
        Intent intent = new Intent(context, DashboardMainActivity.class);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 10 also makes this activity PendingIntent distinct from the one the id-0
        // notifications share.
        int notificationId = 10;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri audioScheme = Uri.parse("android.resource://com.braravia.dvo/" + R.raw.dvo_alert);

        // Build the notification.
        android.app.Notification.Builder notificationBuilder = newBuilder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(context.getString(R.string.notification_come_back_title)+SAD_FACE_EMOJI)
                .setContentText(context.getString(R.string.notification_come_back_content))
                .setContentTitle(context.getString(R.string.notification_come_back_title)+SAD_FACE_EMOJI)
                .setSound(audioScheme)
                .setPriority(android.app.Notification.PRIORITY_MAX)
                .setContentIntent(notifyIntent);
        android.app.Notification builtNotification = notificationBuilder.build();

        builtNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        builtNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;

        notificationManager.notify(notificationId, builtNotification);
    }

    public void generateTrialNotification(Context context, Notification notification) {
        Intent intent = new Intent(context, DashboardMainActivity.class);
        // These extras go to DashboardMainActivity when the notification is tapped.
        intent.putExtra("from", "notification");
        intent.putExtra("page", "shop");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 0;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Extras are not part of PendingIntent identity. This request code-0 activity
        // PendingIntent is shared with the other id-0 notifications, and FLAG_UPDATE_CURRENT swaps
        // in these extras.
        PendingIntent notifyIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri audioScheme = Uri.parse("android.resource://com.braravia.dvo/" + R.raw.dvo_alert);

        // Build the notification.
        android.app.Notification.Builder notificationBuilder = newBuilder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(HtmlCompat.fromHtml(notification.getContentTitle(), HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setContentText(notification.getContentText())
                .setContentTitle(HtmlCompat.fromHtml(notification.getContentTitle(), HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setSound(audioScheme)
                .setPriority(android.app.Notification.PRIORITY_MAX)
                .setContentIntent(notifyIntent);
        // The title and ticker are parsed from HTML, so markup in getContentTitle renders as
        // styled text. The content text stays plain.
        android.app.Notification builtNotification = notificationBuilder.build();

        builtNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        builtNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;

        notificationManager.notify(notificationId, builtNotification);
    }

    public void generateBigPictureNotification(Context context, Notification notification) {
        Intent intent = new Intent(context, DashboardMainActivity.class);
        int notificationId = 0;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigPictureStyle shows the model's picture, large icon, title and summary when the
        // notification is expanded. The collapsed view uses the content title and text.
        android.app.Notification.Builder notificationBuilder = newBuilder(context).setSmallIcon(R.drawable.ic_launcher)
                .setTicker(notification.getTickerName())
                .setContentTitle(notification.getContentTitle())
                .setContentText(notification.getContentText())
                .setContentIntent(notifyIntent)
                .setSound(Uri.parse("android.resource://com.braravia.dvo/" + R.raw.dvo_alert))
                .setPriority(android.app.Notification.PRIORITY_MAX)
                .setStyle(new android.app.Notification.BigPictureStyle()
                        .bigPicture(notification.getBigPicture())
                        .bigLargeIcon(notification.getBigLargeIcon())
                        .setBigContentTitle(notification.getBigContentTitle())
                        .setSummaryText(notification.getSummaryText()));

        android.app.Notification builtNotification = notificationBuilder.build();

        builtNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        builtNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, builtNotification);
    }

    public void generateBigPictureWithActionButtonsNotification(Context context, Notification notification) {
        Intent intent = new Intent(context, DashboardMainActivity.class);
        int notificationId = 0;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Copies the notification text to the clipboard when the "Copy" action is tapped
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // The receiver captures this method's notification argument, so the Copy action
                // copies the text of the notification it was built for.
                ClipData clip = ClipData.newPlainText("Content", notification.getContentText());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                // The confirmation toast is shown whether or not a clipboard service was
                // available.
                Toast.makeText(ctx, "Copied!", Toast.LENGTH_SHORT).show();
            }
        };

        IntentFilter filter = new IntentFilter("com.braravia.dvo.ACTION_COPY");
        // Registered on the application context, so it stays alive after the caller is gone. It
        // replaces the receiver of the notification that this one replaces (same id).
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        if (copyReceiver != null) {
            // A receiver registered on the application context has to be unregistered on that same
            // context, which is why both calls use getApplicationContext().
            context.getApplicationContext().unregisterReceiver(copyReceiver);
        }
        copyReceiver = receiver;
        ContextCompat.registerReceiver(
                context.getApplicationContext(),
                receiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // This intent has no component, only the action, and is matched by the filter registered
        // above. Its action differs from the alarm intents, so request code 0 does not collide
        // with them.
        Intent copyIntent = new Intent("com.braravia.dvo.ACTION_COPY");
        PendingIntent copyPendingIntent = PendingIntent.getBroadcast(context, 0,
                copyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build the notification.
        Icon icon = Icon.createWithResource(context, android.R.drawable.ic_dialog_info);

        // Create action with icon (API 23+)
        android.app.Notification.Action action =
                new android.app.Notification.Action.Builder(icon, "Copy", copyPendingIntent).build();
        // Both extra actions open the same dashboard PendingIntent as tapping the notification
        // body.
        android.app.Notification.Action action1 =
                new android.app.Notification.Action.Builder(icon, "Test1", notifyIntent).build();
        android.app.Notification.Action action2 =
                new android.app.Notification.Action.Builder(icon, "Test2", notifyIntent).build();

        // Unlike the other builders, this one sets an accent color and no priority, and adds the
        // three actions in the order they are shown.
        android.app.Notification.Builder notificationBuilder = newBuilder(context).setSmallIcon(R.drawable.ic_launcher)
                .setColor(ContextCompat.getColor(context, R.color.color_primary))
                .setTicker(notification.getTickerName())
                .setContentTitle(notification.getContentTitle())
                .setContentText(notification.getContentText())
                .setContentIntent(notifyIntent)
                .setSound(Uri.parse("android.resource://com.braravia.dvo/" + R.raw.dvo_alert))
                .addAction(action)
                .addAction(action1)
                .addAction(action2)
                .setStyle(new android.app.Notification.BigPictureStyle()
                .bigPicture(notification.getBigPicture())
                .bigLargeIcon(notification.getBigLargeIcon())
                .setBigContentTitle(notification.getBigContentTitle())
                .setSummaryText(notification.getSummaryText()));
        android.app.Notification builtNotification = notificationBuilder.build();

        builtNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        builtNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, builtNotification);
    }

    /**
     * From API 26 a notification is shown only on a channel, and the channel's importance, sound
     * and vibration replace the builder's priority, sound and defaults. Creating the channel again
     * changes nothing.
     */
    private android.app.Notification.Builder newBuilder(Context context) {
        // Below API 26 there are no channels, and the builder's priority, sound and defaults apply
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new android.app.Notification.Builder(context);
        }
        // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
        // notifications.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(Uri.parse("android.resource://com.braravia.dvo/" + R.raw.dvo_alert),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        channel.enableVibration(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return new android.app.Notification.Builder(context, CHANNEL_ID);
    }

    /**
     * INBOX and BIG_TEXT have no branch in generateNotification, so passing them posts nothing.
     */
    public enum NotificationType {
        INBOX,
        BIG_PICTURE,
        BIG_PICTURE_TRIAL,
        BIG_TEXT,
        PULL_BACK,
        TRIAL,
        NORMAL
    }
}
