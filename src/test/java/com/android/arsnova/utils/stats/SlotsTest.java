package com.android.arsnova.utils.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quavomex.android.lib.parentalcontrol.utils.SlotItemUtils;

import org.junit.Test;

public class SlotsTest {

    @Test
    public void plannedSlotGivesStartEndAndHoursMinutes() {
        SlotItem monday = SlotItemUtils.fromString("J1/7200T8:30/5400");
        StartDuration slot = monday.getStartDurations().get(0);

        assertEquals(30600, slot.getStartSeconds());
        assertEquals(36000, slot.getStartSeconds() + slot.getDuration());
        assertArrayEquals(new int[]{1, 30, 0}, Slots.getHoursMinutes(slot.getDuration()));
        assertArrayEquals(new int[]{25, 1, 5}, Slots.getHoursMinutes(90065));
    }

    @Test
    public void legacyPlanningStringParsesWithDefaultsAndWritesBack() {
        com.evberel.android.app.recovery.model.Slots slots =
                new com.evberel.android.app.recovery.model.Slots("0W0/36000|J1/7200T8:30/5400|J2/0");

        assertEquals(36000, slots.getQuotaWeekSeconds());
        assertEquals(7200, slots.getSlotsItems().get("J1").getQuotaDaySeconds());
        assertEquals(30600, slots.getSlotsItems().get("J1").getStartDurations().get(0).getStartSeconds());
        // 0 means "no maximum": a full day, written back as 0.
        assertEquals(86400, slots.getSlotsItems().get("J2").getQuotaDaySeconds());
        assertEquals("0W0/36000|J1/7200T8:30/5400|J2/0",
                new com.evberel.android.app.recovery.model.Slots(slots.toString()).toString());
    }
}
