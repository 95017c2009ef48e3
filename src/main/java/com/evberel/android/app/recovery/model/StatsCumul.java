/*
 * Parses a cumulative statistics string by splitting it on | and handing all tokens to a single
 * WeekCumul, which becomes the only and current week; toString concatenates only the weeks' text.
 */
package com.evberel.android.app.recovery.model;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class StatsCumul {
	public static final String TAG = "StatsCumul";
	public final int currentWeek;
	public final ArrayList<WeekCumul> listWeeks;

	public StatsCumul(String statsCumulStringToSave) {
		listWeeks = new ArrayList<WeekCumul>();

		ArrayList<String> stats = new ArrayList<String>();

		StringTokenizer stringTokenizer = new StringTokenizer(statsCumulStringToSave, "|");
		if (stringTokenizer.countTokens() > 0) {
			while (stringTokenizer.hasMoreTokens())
				stats.add(stringTokenizer.nextToken());
		}

		// An empty input still yields one WeekCumul, built from an empty token list.
		listWeeks.add(new WeekCumul(stats));
		currentWeek = 0;
	}

	public WeekCumul getCurrentWeek() {
		return listWeeks.get(currentWeek);
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder("");

		int i, size = listWeeks.size();
		for (i = 0; i < size; i++)
			stringBuilder.append(listWeeks.get(i).toString());

		return stringBuilder.toString();
	}

}
