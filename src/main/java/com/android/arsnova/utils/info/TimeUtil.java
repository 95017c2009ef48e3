package com.android.arsnova.utils.info;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Current date and time pieces and their display forms. Days of the week are numbered 1 = Monday
 * to 7 = Sunday, the numbering of the planning's "J1".."J7" ids, and weeks of the year follow
 * ISO 8601 (weeks start on Monday; week 1 holds the year's first Thursday).
 */
public final class TimeUtil {

    private static Calendar now() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        return calendar;
    }

    /**
     * Maps a day number, 1 = Monday to 7 = Sunday, to the Calendar constant: 1 gives
     * Calendar.MONDAY (2) and 7 gives Calendar.SUNDAY (1).
     */
    private static int toCalendarDay(int dayNumber) {
        return (dayNumber % 7) + 1;
    }

    public static String getCurrentDay() {
        return String.valueOf(now().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 1 = Monday ... 7 = Sunday. Calendar counts from Sunday = 1, so Sunday wraps to 7.
     */
    public static int getCurrentDayNumberOfWeek() {
        int calendarDay = now().get(Calendar.DAY_OF_WEEK);
        return ((calendarDay + 5) % 7) + 1;
    }

    public static String getCurrentHour() {
        return String.valueOf(now().get(Calendar.HOUR_OF_DAY));
    }

    public static String getCurrentMinuts() {
        return String.valueOf(now().get(Calendar.MINUTE));
    }

    /**
     * Counted from 0 = January, as DatePicker.getMonth, which CreateRUDateFragment compares it
     * with.
     */
    public static String getCurrentMonth() {
        return String.valueOf(now().get(Calendar.MONTH));
    }

    public static String getCurrentWeekNumberOfYear() {
        return String.valueOf(now().get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * The calendar year. Around New Year it can differ from the year the ISO week belongs to; Week
     * corrects that.
     */
    public static String getCurrentYear() {
        return String.valueOf(now().get(Calendar.YEAR));
    }

    /**
     * Full day name in the default locale, e.g. 1 gives "Monday" in English.
     */
    public static String getDayStringLocalizedFromInt(int dayNumber) {
        return DateFormatSymbols.getInstance(Locale.getDefault()).getWeekdays()[toCalendarDay(dayNumber)];
    }

    /**
     * For example 5400 s with units "h" and "min" gives "1h 30min"; a zero part is left out, so
     * 3600 gives "1h" and 600 gives "10min".
     */
    public static String getHumanReadableDurationFromSeconds(long seconds, String hourUnit, String minuteUnit) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours == 0) {
            return minutes + minuteUnit;
        }
        if (minutes == 0) {
            return hours + hourUnit;
        }
        return hours + hourUnit + " " + minutes + minuteUnit;
    }

    /**
     * Seconds since midnight as "HH:mm", e.g. 30600 gives "08:30". A slot ending at midnight,
     * 86400, gives "24:00".
     */
    public static String getHumanReadableTimeFromSeconds(long secondsOfDay) {
        long hours = secondsOfDay / 3600;
        long minutes = (secondsOfDay % 3600) / 60;
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    /**
     * Short day name in the default locale, e.g. 6 gives "Sat" in English.
     */
    public static String getSmallDayStringLocalizedFromInt(int dayNumber) {
        return DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays()[toCalendarDay(dayNumber)];
    }

    /**
     * Seconds elapsed since midnight, local time.
     */
    public static long getTimeDayInSeconds() {
        Calendar calendar = now();
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600L
                + calendar.get(Calendar.MINUTE) * 60L
                + calendar.get(Calendar.SECOND);
    }

    public static Date substactHours(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, -hours);
        return calendar.getTime();
    }

    public static Date substactYears(Date date, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTime();
    }
}
