package com.android.arsnova.utils.stats;

/**
 * A time slot of a day: start hour and minute, and a duration in seconds.
 */
public class StartDuration {

    private int startHour;
    private int startMinute;
    private int duration;

    public StartDuration() {
    }

    public StartDuration(StartDuration other) {
        this.startHour = other.startHour;
        this.startMinute = other.startMinute;
        this.duration = other.duration;
    }

    public int getDuration() {
        return duration;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    /**
     * The start as seconds since midnight, e.g. 8:30 gives 30600.
     */
    public int getStartSeconds() {
        return startHour * 3600 + startMinute * 60;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }
}
