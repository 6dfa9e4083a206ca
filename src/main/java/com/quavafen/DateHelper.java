/*
 * Small static date helpers working in epoch milliseconds and in the device's calendar.
 */
package com.quavafen;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateHelper {

    public static Date now() {
        return new Date();
    }

    /**
     * Compares the calendar days in the device's time zone; the times of day don't matter.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        // Both fields are needed: day 5 of two different years shares DAY_OF_YEAR 5 but not YEAR.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The date that many seconds after the given one.
     */
    public static Date getInSeconds(Date date, int seconds) {
        // seconds is widened to long milliseconds, so large counts don't overflow, and a negative
        // count moves back in time.
        return new Date(date.getTime() + TimeUnit.SECONDS.toMillis(seconds));
    }

    /**
     * Whole minutes from the first date to the second, negative when the second is earlier.
     */
    public static long getMinutesDifference(Date from, Date to) {
        // The result truncates toward zero: 90 seconds apart gives 1, and minus 90 seconds gives
        // -1.
        return TimeUnit.MILLISECONDS.toMinutes(to.getTime() - from.getTime());
    }
}
