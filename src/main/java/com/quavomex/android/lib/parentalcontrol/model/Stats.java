/*
 * Keeps per-week usage statistics as a list of Week objects, with the newest week at index 0,
 * where getCurrentWeek reads it. The two day-based updates, incrementDuration and resetIncrement,
 * act only when the stored current Day's number equals "J" plus today's day-of-week number.
 * Calling changeDayIfNeeded and changeWeekIfNeeded first brings the current day and week up to
 * date, so those updates are not skipped.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.android.arsnova.utils.info.TimeUtil;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class Stats {

	// ====================
	// Variables
	// ====================

	protected final ArrayList<Week> mWeeks;

	// ====================
	// Constructor
	// ====================

	public Stats() {
		super();
		mWeeks = new ArrayList<>();
		mWeeks.add(new Week());
	}

	// ====================
	// Methods
	// ====================

	public static Stats fromString(String strStats) {
		if (strStats == null) {
			return null;
		}
		Stats model = new Stats();
		// Drops the default week made by the constructor and puts the parsed week at index 0, so
		// the result holds exactly one week; toString likewise writes only the week at index 0.
		model.mWeeks.remove(0);
		model.mWeeks.add(0, Week.fromString(strStats));
		return model;
	}

	public static String toString(Stats item) {
		if (item == null) {
			return null;
		}
		return Week.toString(item.mWeeks.get(0));
	}

	public void changeDayIfNeeded() {
		final String todayGoodFormat = "J" + TimeUtil.getCurrentDayNumberOfWeek();
		Week week = getCurrentWeek();
		if (week == null) {
			return;
		}
		Day day = week.getCurrentDay();
		if (day == null) {
			return;
		}
		String daynumber = day.getDayNumber();
		if (daynumber == null) {
			return;
		}
		// With a stored "J3" and today giving 4, the strings differ, so one new Day is appended
		// and mCurrentDay advances by one; each call adds at most one Day.
		if (!daynumber.equals(todayGoodFormat)) {
			getCurrentWeek().mDays.add(new Day());
			getCurrentWeek().mCurrentDay++;
		}
	}

	public void changeWeekIfNeeded() {
		boolean changeWeek = true;
		Week week = mWeeks.get(0);
		if (week == null) {
			return;
		}
		// If either value fails to parse, changeWeek stays true and a new week is pushed anyway.
		try {
			int weekNumber = Integer.valueOf(TimeUtil.getCurrentWeekNumberOfYear());
			int year = Integer.valueOf(TimeUtil.getCurrentYear());
			changeWeek = weekNumber != week.getWeekNumber() || year != week.getYear();
		} catch (NumberFormatException | NoSuchElementException ignored) {}
		if (changeWeek) {
			// Inserting at index 0 rather than appending keeps the newest week where
			// getCurrentWeek looks.
			mWeeks.add(0, new Week());
		}
	}

	public Week getCurrentWeek() {
		if (mWeeks == null || mWeeks.isEmpty()) {
			return null;
		}

		return mWeeks.get(0);
	}

	public void incrementDuration() {
		final String todayGoodFormat = "J" + TimeUtil.getCurrentDayNumberOfWeek();
		Week week = getCurrentWeek();
		if (week == null) {
			return;
		}
		Day day = week.getCurrentDay();
		if (day == null) {
			return;
		}
		String daynumber = day.getDayNumber();
		if (daynumber == null) {
			return;
		}
		// Duration is counted only when the stored current day matches today; otherwise the call
		// does nothing.
		if (daynumber.equals(todayGoodFormat)) {
			week.incrementDuration();
		}
	}

	public void resetIncrement() {
		final String todayGoodFormat = "J" + TimeUtil.getCurrentDayNumberOfWeek();
		Week week = getCurrentWeek();
		if (week == null) {
			return;
		}
		Day day = week.getCurrentDay();
		if (day == null) {
			return;
		}
		String daynumber = day.getDayNumber();
		if (daynumber == null) {
			return;
		}
		// Follows the same today-only rule as incrementDuration.
		if (daynumber.equals(todayGoodFormat)) {
			week.resetIncrement();
		}
	}
}
