/*
 * Checks DateUtils' day bounds, minute truncation and last-timestamp lookup against dates built at
 * fixed clock times on one day in the default time zone.
 */
package com.garlerex.connector;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    /**
     * Milliseconds are set separately because Calendar.set with seconds leaves the current
     * milliseconds from getInstance in place.
     */
    private static Date at(int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 14, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /**
     * Wraps a timestamp in a 10-step connector value; only the timestamp matters to these tests.
     */
    private static GarlerexDynamicValue steps(Date timestamp) {
        return new GarlerexDynamicValue("user", timestamp, DataSourceType.GARLEREX_CONNECTOR.getRawValue(),
                DynamicValueType.STEPS.getType(), 0, 10.0, null, null, null, null);
    }

    @Test
    public void dayBoundsOfADate() {
        Date day = at(15, 42, 7, 123);

        assertEquals(at(0, 0, 0, 0).getTime(), DateUtils.Companion.getStartOfDayTimestamp(day));
        assertEquals(at(23, 59, 59, 999).getTime(), DateUtils.Companion.getEndOfDayTimestamp(day));
    }

    @Test
    public void minuteDateDropsSecondsAndMilliseconds() {
        Date minute = DateUtils.Companion.getMinuteDate(at(15, 42, 7, 123).getTime());

        assertEquals(at(15, 42, 0, 0), minute);
    }

    @Test
    public void lastLocalTimestampIsTheLatestValueOrTheGivenDate() {
        Date lastUpload = at(1, 0, 0, 0);
        Date latest = at(18, 5, 0, 0);

        // The values are out of order, so the result must be the maximum (18:05), not the last
        // element. An empty list falls back to the given date.
        assertEquals(latest, DateUtils.Companion.getLastLocalTimestamp(
                Arrays.asList(steps(at(9, 30, 0, 0)), steps(latest), steps(at(12, 0, 0, 0))), lastUpload));
        assertEquals(lastUpload, DateUtils.Companion.getLastLocalTimestamp(Collections.emptyList(), lastUpload));
    }
}
