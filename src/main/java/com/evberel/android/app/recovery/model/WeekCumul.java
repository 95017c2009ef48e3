package com.evberel.android.app.recovery.model;

import java.util.ArrayList;

/**
 * The cumulated connection time of each day of a week, one DayCumul per token.
 */
public final class WeekCumul {
	public static final String TAG = "WeekCumul";

	public final ArrayList<DayCumul> listDays;

	public WeekCumul(ArrayList<String> days) {
		listDays = new ArrayList<DayCumul>();

		for (String day : days)
			listDays.add(new DayCumul(day));
	}

	/**
	 * The days one after another, each written by DayCumul as "day/time|".
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder("");

		int i, size = listDays.size();
		for (i = 0; i < size; i++)
			stringBuilder.append(listDays.get(i).toString());

		return stringBuilder.toString();
	}
}
