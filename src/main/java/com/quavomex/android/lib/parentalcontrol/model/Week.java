package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One week of usage: a list of days with mCurrentDay indexing the last one, plus the week's total
 * duration in seconds.
 */
public final class Week {
    protected final List<Day> mDays;
    protected int mCurrentDay;
    protected String mWeekNumber,mCurrentYear;
    private long lastUpdateTime;
    protected long mTotalDuration;

    public Week() {
        mWeekNumber = TimeUtil.getCurrentWeekNumberOfYear();
        mCurrentYear = TimeUtil.getCurrentYear();
        Calendar c = Calendar.getInstance();
        int currentWeek = Integer.parseInt(mWeekNumber);
        int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);
        // Assigns the week to the year its week number belongs to. Week 1 seen outside January
        // gives Calendar year + 1. Week 52 or later seen outside December gives Calendar year - 1.
        // For example, week 1 in December is counted in the next year.
        if(currentWeek == 1 && currentMonth != 0) {
            mCurrentYear = String.valueOf(++currentYear);
        } else if(currentWeek >= 52 && currentMonth != 11) {
            mCurrentYear = String.valueOf(--currentYear);
        }

        mDays = new ArrayList<>();
        mDays.add(new Day());
        mCurrentDay = 0;

        mTotalDuration = 0;
        lastUpdateTime = 0;
    }

    /**
     * Static utility to construct object from {@link String}
     *
     * @param value String's value
     * @return {@link Week}'s instance
     */
    public static Week fromString(String value) {
        return fromString(value, true);
    }

    /**
     * Static utility to construct object from {@link String}
     *
     * @param value                 String's value
     * @param updateCurrentIncrease Flag passed to {@link Day#fromString} for each day
     * @return {@link Week}'s instance
     */
    public static Week fromString(String value, boolean updateCurrentIncrease) {
        Week week = new Week();

        List<String> weekDays = new ArrayList<>();
        StringTokenizer stBis;
        // Format is year, "W", week number, "/", total seconds, "|", then the Day strings, for
        // example a year followed by "W14/3600|". The first token must exist, or get(0) throws.
        StringTokenizer st = new StringTokenizer(value, "|");
        if (st.countTokens() > 0) {
            while (st.hasMoreTokens()) {
                weekDays.add(st.nextToken());
            }
        }

        List<String> weekVariables = new ArrayList<>();
        stBis = new StringTokenizer(weekDays.get(0), "W");
        if (stBis.countTokens() > 0) {
            while (stBis.hasMoreTokens()) {
                weekVariables.add(stBis.nextToken());
            }
        }

        week.mCurrentYear = weekVariables.get(0);
        stBis = new StringTokenizer(weekVariables.get(1), "/");
        if (stBis.countTokens() > 0) {
            week.mWeekNumber = stBis.nextToken();
            // The total is parsed as an int. A stored value above Integer.MAX_VALUE throws
            // NumberFormatException even though the field is a long.
            week.mTotalDuration = Integer.valueOf(stBis.nextToken());
        }

        weekDays.remove(0);

        // When days are stored, the constructor's default day is discarded. mCurrentDay starts at
        // -1 and rises once per day, ending at the last index. With no stored days, the single new
        // Day is kept.
        if (weekDays.size() > 0) {
            week.mCurrentDay = -1;
            week.mDays.clear();
            for (String item : weekDays) {
                week.mDays.add(Day.fromString(item, updateCurrentIncrease));
                week.mCurrentDay++;
            }
        }
        Day current = week.getCurrentDay();
        // If the last stored day is not today, a fresh day is appended and made current.
        if (current != null && !current.getDayNumber().equals("J" + TimeUtil.getCurrentDayNumberOfWeek())) {
            week.mDays.add(new Day());
            week.mCurrentDay++;
        }

        return week;
    }

    /**
     * Static utility to generate {@link String} representing {@link Week}'s instance
     *
     * @param week Week's instance
     * @return {@link String} representing {@link Week}'s instance
     */
    public static String toString(Week week) {
        if (week == null) {
            return null;
        }

        StringBuilder value = new StringBuilder();

        value.append(week.mCurrentYear).append("W").append(week.mWeekNumber).append("/").append(week.mTotalDuration).append("|");
        for (Day day : week.mDays) {
            value.append(Day.toString(day));
        }

        return value.toString();
    }

    /**
     * Reset the increment
     */
    public void forceResetIncrement() {
        long elapsedSeconds = (System.currentTimeMillis() - lastUpdateTime) / 1000;

        resetIncrement();
    }

    /**
     * Access to the current day's statistic information
     *
     * @return The current day, or null if none
     */
    public Day getCurrentDay() {
        if (mDays == null || mDays.size() < mCurrentDay || mCurrentDay < 0) {
            return null;
        }
        return mDays.get(mCurrentDay);
    }

    /**
     * Access to the total duration connection
     *
     * @return The total duration connection
     */
    public long getDuration() {
        return mTotalDuration;
    }

    /**
     * Return the week number
     * @return the week number
     */
    public int getWeekNumber(){
        // Returns 0 when unparsable. A real week number is never 0, so changeWeekIfNeeded then
        // starts a new week.
        int week = 0;
        try{
            week = Integer.parseInt(mWeekNumber);
        }catch(NumberFormatException ignored) {
            // parse error
        }
        return week;
    }

    /**
     * Return the year
     * @return the year
     */
    public int getYear(){
        int year = 0;
        try{
            year = Integer.parseInt(mCurrentYear);
        }catch(NumberFormatException ignored){
            //parse error
        }
        return year;
    }

    /**
     * Start or stop to keep count of connection duration
     */
    public void incrementDuration() {
        incrementDuration(true);
    }

    /**
     * Start or stop to keep count of connection duration
     *
     * @param incrConnection Boolean that indicates if the number of connections must be incremented
     */
    public void incrementDuration(boolean incrConnection) {
        // lastUpdateTime 0 means no session is running. The first call starts timing, optionally
        // counts a connection and adds 0 seconds.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
            if (incrConnection) {
                mDays.get(mCurrentDay).addConnection();
            }
        }

        long now = System.currentTimeMillis();
        // Only whole seconds are added, and lastUpdateTime moves to now. Calls 2.5 s apart add 2
        // s, and the remaining 0.5 s is not carried over.
        long elapsedSeconds = (now - lastUpdateTime) / 1000;

        mTotalDuration += elapsedSeconds;
        lastUpdateTime = now;
        mDays.get(mCurrentDay).incrementConnectionDuration(elapsedSeconds);
    }

    /**
     * Reset the increment
     */
    public void resetIncrement() {
        // The next incrementDuration starts a new session instead of adding the time since the
        // last call.
        lastUpdateTime = 0;
    }
}
