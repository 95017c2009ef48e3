package com.quavomex.android.lib.parentalcontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The planning string "0W0/&lt;weekSec&gt;|J1/&lt;daySec&gt;T8:30/&lt;durSec&gt;|..." as the
 * backend stores it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlotUtilsTest {

    private static HashSet<String> parts(String planning) {
        return new HashSet<>(Arrays.asList(planning.split("\\|")));
    }

    @Test
    public void planningParsesAndFormatsBack() {
        String planning = "0W0/36000|J1/7200T8:30/5400T18:0/3600|J6/0";
        Slots slots = SlotUtils.fromString(RuntimeEnvironment.getApplication(), planning);

        assertEquals(36000, slots.getQuotaWeekSeconds());
        SlotItem monday = slots.getSlotsItems().get("J1");
        assertEquals(7200, monday.getQuotaDaySeconds());
        assertEquals(2, monday.getStartDurations().size());
        StartDuration evening = monday.getStartDurations().get(1);
        assertEquals(18, evening.getStartHour());
        assertEquals(3600, evening.getDuration());
        assertEquals(0, slots.getSlotsItems().get("J6").getStartDurations().size());

        String formatted = SlotUtils.toString(slots);
        assertTrue(formatted.startsWith("0W0/36000|"));
        assertEquals(parts(planning), parts(formatted));
    }

    @Test
    public void outOfRangeAndMissingValuesFallBack() {
        Slots clamped = SlotUtils.fromString(RuntimeEnvironment.getApplication(), "0W0/999999|J1/99999|J2/-5|J3/x");
        assertEquals(604800, clamped.getQuotaWeekSeconds());
        assertEquals(86400, clamped.getSlotsItems().get("J1").getQuotaDaySeconds());
        assertEquals(0, clamped.getSlotsItems().get("J2").getQuotaDaySeconds());
        assertEquals(86400, clamped.getSlotsItems().get("J3").getQuotaDaySeconds());

        // no planning stored: every day fully open
        Slots empty = SlotUtils.fromString(RuntimeEnvironment.getApplication(), null);
        assertEquals(parts(SlotUtils.FULL_SLOTS), parts(SlotUtils.toString(empty)));

        // a zero-length slot is not written
        assertEquals("J1/3600T9:0/600", SlotItemUtils.toString(SlotItemUtils.fromString("J1/3600T8:0/0T9:0/600")));
    }
}
