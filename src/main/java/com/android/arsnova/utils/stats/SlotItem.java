package com.android.arsnova.utils.stats;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the planning: its id ("J1" = Monday ... "J7" = Sunday), the day quota in seconds and
 * the time slots in which use is allowed.
 */
public class SlotItem {

    private String dayId;
    private int quotaDaySeconds;
    private List<StartDuration> startDurations;

    public SlotItem() {
        startDurations = new ArrayList<StartDuration>();
    }

    public String getDayId() {
        return dayId;
    }

    public int getQuotaDaySeconds() {
        return quotaDaySeconds;
    }

    /**
     * The live list: callers add and clear slots through it.
     */
    public List<StartDuration> getStartDurations() {
        return startDurations;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    public void setQuotaDaySeconds(int quotaDaySeconds) {
        this.quotaDaySeconds = quotaDaySeconds;
    }

    public void setStartDurations(List<StartDuration> startDurations) {
        this.startDurations = startDurations;
    }
}
