/*
 * Compares calendar days in the device's default time zone, reading only year and day-of-year from
 * a Calendar so the time of day never matters. One check tells whether the app's first install
 * fell on the current day, and the other counts calendar days between two epoch-millisecond times.
 */
package com.norsalix.box.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtils {

    public static boolean isInstalledToday() {
        try {
            // Looks up this app's own package with no flags; only firstInstallTime is used from
            // the result.
            PackageInfo packageInfo = ActivityTracker.getApplication().getPackageManager().getPackageInfo(ActivityTracker.getApplication().getPackageName(), 0);

            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.YEAR);
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

            calendar.setTimeInMillis(packageInfo.firstInstallTime);
            int installedYear = calendar.get(Calendar.YEAR);
            int installDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            // Both fields must match, so the same day-of-year in an earlier year still returns
            // false.
            if (today == installedYear && dayOfYear == installDayOfYear)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the days differ or the package lookup fails.
        return false;
    }

    /**
     * The result is positive whenever now falls on a later calendar day, counting the real days
     * between the two calendar days, across a year boundary too (Dec 31 to Jan 1 gives 1).
     */
    public static int daysBetween(long installTime, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(installTime);
        int installDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int installYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(now);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        // Example: install on day 360 of 2023 and now on day 5 of 2024 gives 5 - 360 = -355, and
        // the loop adds 365 for 2023, giving 10.
        int days = dayOfYear - installDayOfYear;
        for (int y = installYear; y < year; y++) {
            // getActualMaximum returns 366 for leap years, so each whole year adds its real
            // length.
            days += new GregorianCalendar(y, Calendar.JANUARY, 1).getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return days;
    }
}
