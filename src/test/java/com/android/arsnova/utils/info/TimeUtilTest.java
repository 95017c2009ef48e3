package com.android.arsnova.utils.info;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtilTest {

    private Locale savedLocale;

    @Before
    public void useEnglish() {
        savedLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void daysAreNumberedFromMondayLikeTheSlotIds() {
        assertEquals("Monday", TimeUtil.getDayStringLocalizedFromInt(1));
        assertEquals("Sunday", TimeUtil.getDayStringLocalizedFromInt(7));
        assertEquals("Sat", TimeUtil.getSmallDayStringLocalizedFromInt(6));
        // Today's number names today: "J" + getCurrentDayNumberOfWeek() is today's slot.
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(new Date()),
                TimeUtil.getDayStringLocalizedFromInt(TimeUtil.getCurrentDayNumberOfWeek()));
    }

    @Test
    public void durationsAndTimesOfDayRead() {
        assertEquals("1h 30min", TimeUtil.getHumanReadableDurationFromSeconds(5400, "h", "min"));
        assertEquals("2h", TimeUtil.getHumanReadableDurationFromSeconds(7200, "h", "min"));
        assertEquals("10min", TimeUtil.getHumanReadableDurationFromSeconds(600, "h", "min"));
        assertEquals("08:30", TimeUtil.getHumanReadableTimeFromSeconds(30600));
        assertEquals("24:00", TimeUtil.getHumanReadableTimeFromSeconds(86400));
    }
}
