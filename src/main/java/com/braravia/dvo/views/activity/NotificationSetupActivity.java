/*
 * Lets the user pick a daily reminder time and saves it. On create it records that this screen was
 * shown and, on newer Android, asks for notification permission. The picker starts at 09:00 and
 * its changes update two padded strings. The enable tap joins these into an HH:mm:ss time for the
 * daily reminder and then goes back.
 */
package com.braravia.dvo.views.activity;

import android.Manifest;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;

public class NotificationSetupActivity extends BaseActivity implements TimePicker.OnTimeChangedListener {

    /**
     * Defaults match the picker's starting 9:00, so tapping enable without a change saves
     * "09:00:00".
     */
    private String hourString = "09";

    private String minuteString = "00";

    private TimePicker mTimePicker;

    private TextView mEnableNotificationTV;

    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_setup_activity);

        CacheManager.cacheNotificationShown(NotificationSetupActivity.this, true);
        // From API 33 the app's notifications are shown only once the user allows them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
        initializeComponent();
    }

    private void initializeComponent() {
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mEnableNotificationTV = (TextView) findViewById(R.id.textView_enable_notification);

        mTimePicker.setHour(9);
        mTimePicker.setMinute(0);
        // The listener is attached after the starting time is set, so those calls leave the
        // strings alone and the defaults cover them.
        mTimePicker.setOnTimeChangedListener(this);

        mEnableNotificationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For 7:05 PM the picker gives 19 and 5, so the time becomes "19:05:00".
                String time = String.format("%1$s:%2$s:%3$s", hourString, minuteString, "00");
                CacheManager.configureDailyReminder(NotificationSetupActivity.this, time);

                // Closes the screen through the normal back path once the time is saved.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * hourOfDay runs from 0 to 23. Hour and minute are zero-padded to two digits, so 9
     * becomes "09".
     */
    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        hourString = ((hourOfDay < 10) ? "0" : "") + hourOfDay;
        minuteString = ((minute < 10) ? "0" + minute : "" + minute);
    }
}
