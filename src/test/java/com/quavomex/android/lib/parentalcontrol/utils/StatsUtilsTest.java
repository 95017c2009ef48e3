package com.quavomex.android.lib.parentalcontrol.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.model.Stats;
import com.quavomex.android.lib.parentalcontrol.model.StatsCumul;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Time left today and this week: quota minus what this device counted (stats) minus what the
 * child's other devices counted (cumul stats).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsUtilsTest {

    @Test
    public void timeLeftCountsThisDeviceAndTheOthers() {
        String today = "J" + TimeUtil.getCurrentDayNumberOfWeek();
        Slots slots = SlotUtils.fromString(RuntimeEnvironment.getApplication(), "0W0/36000|" + today + "/7200T0:0/86400");
        Stats stats = Stats.fromString("2024W14/3600|" + today + "/1200|");
        StatsCumul cumul = new StatsCumul("2024W14/30000|" + today + "/5000|");

        assertEquals(6000, StatsUtils.getDayTimeLeft(slots, stats));
        assertEquals(1000, StatsUtils.getDayTimeLeft(slots, stats, cumul));
        assertEquals(32400, StatsUtils.getWeekTimeLeft(slots, stats));
        assertEquals(2400, StatsUtils.getWeekTimeLeft(slots, stats, cumul));
        assertEquals(30000, cumul.getCurrentWeek().getWeekTimeConnected());
        assertEquals("2024W14/30000|" + today + "/5000|", cumul.toString());

        // over quota goes negative
        StatsCumul heavy = new StatsCumul("2024W14/40000|" + today + "/7000|");
        assertEquals(-1000, StatsUtils.getDayTimeLeft(slots, stats, heavy));
        assertEquals(-7600, StatsUtils.getWeekTimeLeft(slots, stats, heavy));

        // a day the planning does not list is not limited
        Slots otherDay = SlotUtils.fromString(RuntimeEnvironment.getApplication(), "0W0/36000|J9/60");
        assertEquals(0, StatsUtils.getDayTimeLeft(otherDay, stats, cumul));
        assertEquals(0, StatsUtils.getQuotaDay(otherDay, stats));
    }
}
