/*
 * Checks that DateTimeObject keeps a 24-hour clock when converting between strings, Date and
 * Calendar.
 */
package com.jalririo.taipingshan.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateTimeObjectTest {

    @Test
    public void afternoonTimesKeepTheirHour() {
        DateTimeObject noon = DateTimeObject.newInstance("20240105", "123000");
        Calendar c = Calendar.getInstance();
        c.setTime(noon.getDateObject());
        assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.HOUR_OF_DAY, 15);
        assertEquals("153000", DateTimeObject.newInstance(c.getTime()).getTimeString());
        // 12:30 plus 11 hours gives 23:30, which stays on the same date.
        noon.addHours(11);
        assertEquals("20240105", noon.getDateString());
        assertEquals("233000", noon.getTimeString());
    }
}
