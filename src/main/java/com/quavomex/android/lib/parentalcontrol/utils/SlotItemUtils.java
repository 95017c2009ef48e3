/*
 * Converts a day's time slot to and from a compact string: day id, "/", daily quota in seconds,
 * then for each window "T", start "H:M", "/" and duration. For example, "J1/3600T8:30/1800" gives
 * day J1, quota 3600 and one window starting at 8:30 with duration 1800. A round trip keeps the
 * data except that the quota is clamped and zero-duration windows are dropped.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.StartDuration;

public abstract class SlotItemUtils {
    /**
     * The weekday and weekend keys share their values with the Monday and Saturday keys. Day keys
     * are "J" followed by 1 to 7.
     */
    public static final String WEEK_DAY_KEY = "J1";
    public static final String WEEK_END_KEY = "J6";
    public static final String MONDAY_KEY = "J1";
    public static final String TUESDAY_KEY = "J2";
    public static final String WEDNESDAY_KEY = "J3";
    public static final String THURSDAY_KEY = "J4";
    public static final String FRIDAY_KEY = "J5";
    public static final String SATURDAY_KEY = "J6";
    public static final String SUNDAY_KEY = "J7";

    public static SlotItem fromString(String slot){
        if(slot == null) return null;
        SlotItem item = new SlotItem();
        String[] slotDuration = slot.split("T");
        String[][] splitList = new String[slotDuration.length][];
        for(int i = 0; i < slotDuration.length; i++){
            splitList[i] = slotDuration[i].split("/");
        }
        item.setDayId(splitList[0][0]);
        // A quota that is not a number defaults to a full day, 86400 seconds. The result is then
        // clamped to 0..86400, so "-5" becomes 0 and "90000" becomes 86400.
        int quotaDay = 24 * 60 * 60;
        try{
            quotaDay = Integer.parseInt(splitList[0][1]);
        } catch(NumberFormatException e) {

        }
        if(quotaDay < 0) {
            quotaDay = 0;
        }
        else if(quotaDay>24*60*60) {
            quotaDay = 24*60*60;
        }
        item.setQuotaDaySeconds(quotaDay);
        // Each part after the first is one window. A non-numeric hour, minute or duration throws
        // NumberFormatException to the caller.
        for (int i = 1; i < splitList.length; i++){
            String[] startHour = splitList[i][0].split(":");
            StartDuration startDuration = new StartDuration();
            startDuration.setStartHour(Integer.parseInt(startHour[0]));
            startDuration.setStartMinute(Integer.parseInt(startHour[1]));
            startDuration.setDuration(Integer.parseInt(splitList[i][1]));
            item.getStartDurations().add(startDuration);
        }
        return item;
    }

    public static int getDayFromSlot(SlotItem slot){
        if(slot == null || slot.getDayId() == null) return 0;
        // Parses everything after the first character, so "J6" gives 6. A null slot or day id
        // gives 0.
        return Integer.parseInt(slot.getDayId().substring(1));
    }

    public static String toString(SlotItem item){
        if(item == null) return null;
        String result = item.getDayId()+"/"+item.getQuotaDaySeconds();
        for (StartDuration startDuration : item.getStartDurations()){
            // Windows with zero duration are not written. Minutes are not zero-padded, so 8:05 is
            // written as "8:5", which fromString still reads back correctly.
            if(startDuration.getDuration() == 0) continue;
            result += "T";
            result += startDuration.getStartHour() +":"+ startDuration.getStartMinute();
            result += "/";
            result += startDuration.getDuration();
        }
        return result;
    }
}
