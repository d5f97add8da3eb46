/*
 * Formats and parses dates for display. Epoch-second strings become dd/MM/yyyy, d MMMM yyyy or
 * yyyy-MM-dd text, "HH:mm:ss" becomes 12-hour time, and a year with a month name becomes an epoch
 * bound. Every pattern uses Locale.US and the device's default time zone. Most methods log parse
 * failures and return "" or 0 instead of throwing. getCurrentTimeStamp, getFirstInstallTime and
 * getDays share the "dd MM yyyy" form, so the install date and today can be fed straight into
 * getDays.
 */
package com.braravia.dvo.helpers.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.braravia.dvo.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.text.WordUtils;

public class DateTimeHelper {

    private static final String TAG = "DateTimeHelper";

    /**
     * Input is seconds since the epoch, scaled to milliseconds; "86400" is one day after the epoch
     * and formats as "02/01/1970" where the default zone is UTC. Non-numeric or null input is
     * caught and gives "".
     */
    public static String getddMMyyyyDateDisplay(String epochSeconds) {

        Date date = null;
        try {
            date = new Date(Long.parseLong(epochSeconds) * 1000);
        } catch (NumberFormatException exception) {
            Log.e(TAG, "Failed to parse timestamp while formatting dd/MM/yyyy", exception);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error while formatting dd/MM/yyyy", e);
        }
        if (date != null) {
            SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            return WordUtils.capitalize(format1.format(date).toLowerCase());
        } else return "";
    }

    /**
     * Parses like getddMMyyyyDateDisplay; lowercasing and then capitalizing each word gives the
     * month a leading capital, so "0" in UTC gives "1 January 1970".
     */
    public static String getdMMMMyyyyDateDisplay(String epochSeconds) {

        Date date = null;
        try {
            date = new Date(Long.parseLong(epochSeconds) * 1000);
        } catch (NumberFormatException exception) {
            Log.e(TAG, "Failed to parse timestamp while formatting d MMMM yyyy", exception);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error while formatting d MMMM yyyy", e);
        }
        if (date != null) {
            SimpleDateFormat format1 = new SimpleDateFormat("d MMMM yyyy", Locale.US);
            return WordUtils.capitalize(format1.format(date).toLowerCase());
        } else {
            return "";
        }
    }

    /**
     * Same parsing and "" fallback as the other epoch formatters, giving text such as "1970-01-01"
     * for "0" in UTC.
     */
    public static String getyyyyMMddDateWithDashDisplay(String epochSeconds) {

        Date date = null;
        try {
            date = new Date(Long.parseLong(epochSeconds) * 1000);
        } catch (NumberFormatException exception) {
            Log.e(TAG, "Failed to parse timestamp while formatting yyyy-MM-dd", exception);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error while formatting yyyy-MM-dd", e);
        }
        if (date != null) {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return WordUtils.capitalize(format1.format(date).toLowerCase());
        } else {
            return "";
        }
    }

    /**
     * Converts "HH:mm:ss" to 12-hour text, e.g. "13:05:00" gives "01:05 PM". hh runs 1–12, so noon
     * reads "12:30 PM" and midnight "12:15 AM". Unparsable input returns "".
     */
    public static String getFormatted12HrTimeFormat(String time) {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss", Locale.US);
        SimpleDateFormat fmtOut = new SimpleDateFormat("hh:mm a", Locale.US);

        String formattedDateString = null;
        try {
            Date date = fmt.parse(time);
            if (date == null) {
                Log.w(TAG, "Parsed time was null while formatting to 12-hour string");
                return "";
            }
            formattedDateString = fmtOut.format(date);
        } catch (ParseException e) {
            Log.e(TAG, "Failed to format time to 12-hour format", e);
        }

        if (formattedDateString == null) {
            return "";
        } else {
            return formattedDateString.toUpperCase(Locale.US);
        }
    }

    public static String getCurrentTimeStamp() {
        // Gives the "dd MM yyyy" form that getDays parses.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd MM yyyy", Locale.US);
        return sdfDate.format(new Date());
    }

    /**
     * Returns sessionTime minus currentDate in whole days, truncated toward zero, so "01 01 1970"
     * to "03 01 1970" gives 2 and the reverse gives -2. A parse failure gives 0, the same as two
     * equal dates.
     */
    public static long getDays(String currentDate, String sessionTime) {

        SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy", Locale.US);

        try {
            Date d1 = format.parse(currentDate);
            Date d2 = format.parse(sessionTime);

            if (d1 == null || d2 == null) {
                Log.w(TAG, "Unable to compute day difference because parsed dates were null");
            } else {
                long diff = d2.getTime() - d1.getTime();

                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            }

        } catch (ParseException e) {
            Log.e(TAG, "Failed to parse difference between start and end dates", e);
        }
        return 0;
    }

    public static String getFirstInstallTime(Context context) {

        try {
            SimpleDateFormat fmtOut = new SimpleDateFormat("dd MM yyyy", Locale.US);
            // firstInstallTime is in milliseconds, so it goes straight into Date; the package name
            // is fixed, and if it is not found the result is "".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.braravia.dvo", PackageManager.GET_PERMISSIONS);
            return fmtOut.format(new Date(packageInfo.firstInstallTime));

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * type 1 returns the year; any other value returns Calendar.MONTH, which counts from 0, so
     * "1970-03-15" with type 2 gives "2". A parse failure also returns "0".
     */
    public static String getTypeOfDate(String inputDate, int type) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int datePart = 0;
        try {
            Date currentDate = format.parse(inputDate);
            if (currentDate == null) {
                Log.w(TAG, "Parsed date was null while extracting Calendar value");
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentDate);
                if (type == 1)
                    datePart = cal.get(Calendar.YEAR);
                else
                    datePart = cal.get(Calendar.MONTH);
            }
        } catch (ParseException e) {
            Log.e(TAG, "Failed to parse date for Calendar extraction", e);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error while extracting Calendar value", e);
        }

        return String.valueOf(datePart);
    }

    /**
     * @return it will return string as 1 month or more... or 1 year or more...
     */
    public static String getMonthOrYearTimeDifference(Context context, Date createdDate, Date currentDate) {

        if (createdDate == null || currentDate == null) {
            Log.w(TAG, "Cannot compute month/year difference with null start or end date");
            return "";
        }

        long diff = currentDate.getTime() - createdDate.getTime();
        // 604800000 ms = one week
        long weeks = (diff / 604800000L);
        // A month counts as four weeks and a year as twelve such months, so a 400-day gap is 57
        // weeks, 14 months and 1 year, giving "1" followed by the years-ago text. A 60-day gap is
        // 8 weeks and gives 2 months; under 28 days, or a negative gap, gives "".
        long months = weeks / 4;
        long years = months / 12;
        String output;
        if (years > 0) {
            output = years + context.getString(R.string.app_years_ago);
        } else if (months > 0) {
            output = months + context.getString(R.string.app_months_ago);
        } else
            output = "";
        return output;
    }

    public static String getMonthDisplay(String date) throws ParseException {
        // Only the text before the first space is parsed, so "1970-03-15 10:00:00" gives "March";
        // a parse failure gives "".
        String[] monthFields = date.split(" ", 2);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date currentDate = null;
        try {
            currentDate = format.parse(monthFields[0]);
        } catch (ParseException e) {
            Log.e(TAG, "Failed to parse date while extracting month display", e);
        }
        if (currentDate == null) {
            Log.w(TAG, "Parsed date was null while extracting month display");
            return "";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            return cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
        }
    }

    /**
     * monthName must be a full English month name. "first" selects day 1, and any other
     * value selects the month's last day. Adding the zone's offset on that day, daylight saving
     * included, expresses local midnight as UTC seconds. For example, "2020", "February", "last"
     * gives 1582934400. Parse failure returns 0.
     */
    public static Long getEpoch(String year, String monthName, String startOrEndDate) {
        // This first parse only finds the month in that year, so that getActualMaximum can read
        // its length, which for February depends on leap years.
        String inputDate = year + monthName;
        SimpleDateFormat fmtOut = new SimpleDateFormat("yyyyMMMMM", Locale.US);
        Date currentDate = null;
        try {
            currentDate = fmtOut.parse(inputDate);

        } catch (ParseException e) {

            Log.e(TAG, "Failed to parse initial date while computing epoch", e);
        }
        if (currentDate == null) {
            Log.w(TAG, "Initial date was null while computing epoch");
            return 0L;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            int maxDay;
            if (startOrEndDate.equals("first")) {
                maxDay = cal.getActualMinimum(Calendar.DATE);
            } else {
                maxDay = cal.getActualMaximum(Calendar.DATE);
            }
            // The day number is appended without padding; the dd field still reads a single digit
            // such as day 1.
            String inputDate1 = (year + monthName) + maxDay;
            SimpleDateFormat fmtOut1 = new SimpleDateFormat("yyyyMMMMMdd", Locale.US);
            Date currentDate1 = null;
            try {
                currentDate1 = fmtOut1.parse(inputDate1);

            } catch (ParseException e) {

                Log.e(TAG, "Failed to parse final date while computing epoch range", e);
            }
            if (currentDate1 == null) {
                Log.w(TAG, "Final date was null while computing epoch");
                return 0L;
            }

            TimeZone timeZone = TimeZone.getDefault();
            int timeZoneOffset = timeZone.getOffset(currentDate1.getTime());

            return (currentDate1.getTime() + timeZoneOffset) / 1000;
        }
    }

    public static String getNextday() {


        Calendar c = Calendar.getInstance();
        // Calendar rolls the month and year over, so on a month's last day the result is the next
        // month's first day, such as "January 1".
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date next = c.getTime();
        DateFormat formatter = new SimpleDateFormat("MMMM d", Locale.US);
        String nextStartDate = formatter.format(next);

        return nextStartDate;
    }

}
