/*
 * Tracks one remote user's weekly connection statistics as a pipe-separated string, statsToSave,
 * next to lastCleanToSave, a year-and-week stamp of the last reset. listWeeks and currentWeek
 * carry no @Expose, so a Gson honouring the annotation leaves them unset, and
 * reconstructYourselfFromString must rebuild them before getCurrentWeek or
 * incrementTimeToConnection is used. That method restores the single Week from statsToSave, or
 * starts fresh via newStats when the stamp does not match the current year and week from TimeUtil.
 */
package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.android.arsnova.utils.info.DeviceUtil;
import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.Week;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Stats
{
	public static final String TAG = "Stats";

	@Expose
	protected String computerName;

	@Expose
	protected String lastCleanToSave;

	protected ArrayList<Week> listWeeks;

	@Expose
	protected int remoteUserId;
	@Expose
	protected String remoteUserName;
	
	protected int currentWeek;

	@Expose
	protected String statsToSave;

	public Stats() {

	}

	/**
	 * Goes straight to a fresh single-week state but leaves lastCleanToSave null, so the first
	 * reconstructYourselfFromString call takes the fresh-week path and stamps it.
	 */
	public Stats(String newRemoteUserName) {
		this.newStats(newRemoteUserName);
	}

	public Week getCurrentWeek() {
		return listWeeks.get(currentWeek);
	}

	public String getLastCleanToSave() {
		return lastCleanToSave;
	}

	public ArrayList<Week> getListWeeks() {
		return listWeeks;
	}

	public int getRemoteUserId() {
		return remoteUserId;
	}

	public String getRemoteUserName() {
		return remoteUserName;
	}

	/*
	 * Pour détecter le changement de semaine et repartir de stats vierges
	 */
	public String getRightNowTimeForClean() {
		// Produces the year, the letter W, then the week number; reconstructYourselfFromString
		// splits this on W to compare with the system clock.
		return TimeUtil.getCurrentYear() + "W" + TimeUtil.getCurrentWeekNumberOfYear();
	}

	// statsToSave
	public String getStatsToSave() {
		return statsToSave;
	}

	public void incrementTimeToConnection(Context context) {

		this.getCurrentWeek().incrementTimeToConnection();
		// Re-serialises right after the change so a later save persists the new count.
		statsToSave = this.toString();
	}

	// FRESH CLEAN
	public void newStats(String newRemoteUserName) {
		// Does not touch lastCleanToSave or remoteUserId; only reconstructYourselfFromString
		// stamps the reset time.
		computerName = DeviceUtil.getDeviceName("");

		// A cause de deux reconstruct strings, et cool pour comprendre
		// / avoir accès aux stats
		remoteUserName = newRemoteUserName;

		listWeeks = new ArrayList<Week>();
		listWeeks.add(new Week());
		currentWeek = 0;

		statsToSave = this.toString();
	}

	public void reInitLastTimeTimeStamp(boolean lastStateConnected) {
		listWeeks.get(currentWeek).reInitLastTimeTimeStamp(lastStateConnected);
	}

	public void reconstructYourselfFromString(Context context) {
		boolean freshNewWeek = false;

		try
		{
			// ::::::::CURRENT SYSTEM TIME::::::::
			StringTokenizer stringTokenizerLast = new StringTokenizer(lastCleanToSave == null ? "" : lastCleanToSave, "W");
			String currentYearForLastClean = "";
			if (stringTokenizerLast.countTokens() > 0)
				currentYearForLastClean = stringTokenizerLast.nextToken();

			// Week is parsed before year; a non-numeric part in either throws
			// NumberFormatException, which also forces a fresh week.
			int currentWeekForLastClean = Integer.valueOf(stringTokenizerLast.nextToken());

			int currentYearOfLastClean = Integer.valueOf(currentYearForLastClean);

			int currentWeekNumberOfYearSystem = Integer.valueOf(TimeUtil.getCurrentWeekNumberOfYear());
			int currentYearSystem = Integer.valueOf(TimeUtil.getCurrentYear());

			if (currentWeekNumberOfYearSystem == currentWeekForLastClean
					&& currentYearSystem == currentYearOfLastClean)
			{
				freshNewWeek = false;
			}
			else
			{
				// WIPPING MY STELLAR CLEAN STATS
				freshNewWeek = true;
			}

		}
		catch (NumberFormatException e)
		{
			freshNewWeek = true;
		}
		catch (NoSuchElementException e)
		{
			freshNewWeek = true;
		}

		if (freshNewWeek)
		{
			// Keeps the current remoteUserName but replaces computerName, weeks and statsToSave,
			// then stamps the current week so the next call can take the restore path.
			this.newStats(remoteUserName);
			lastCleanToSave = getRightNowTimeForClean();
		}
		else
		{
			// :::::::::::::::::::::::::::::::::::
			listWeeks = new ArrayList<Week>();

			ArrayList<String> listStringAfterReconstruct = new ArrayList<String>();

			StringTokenizer stringTokenizer = new StringTokenizer(statsToSave, "|");

			if (stringTokenizer.countTokens() > 0)
				while (stringTokenizer.hasMoreTokens())
					listStringAfterReconstruct.add(stringTokenizer.nextToken());

			// statsToSave must hold at least two pipe-separated tokens; the full token list,
			// header included, is passed to Week to rebuild it.
			computerName = listStringAfterReconstruct.get(0);
			// Be careful on user might have changed his remoteUserName !
			remoteUserName = listStringAfterReconstruct.get(1);

			listWeeks.add(new Week(listStringAfterReconstruct));
			currentWeek = 0;
		}
	}

	public void setComputerName(final String computerName) {
		this.computerName = computerName;
	}

	public void setLastCleanToSave(final String lastCleanToSave) {
		this.lastCleanToSave = lastCleanToSave;
	}

	public void setRemoteUserId(final int remoteUserId) {
		this.remoteUserId = remoteUserId;
	}

	public void setRemoteUserName(final String remoteUserName) {
		this.remoteUserName = remoteUserName;
	}

	public void setStatsToSave(String statsToSave) {
		this.statsToSave = statsToSave;
	}

	/*
	 * computerName|remoteUserName| suivi des semaines
	 */
	@Override
	public String toString() {
		// With one week the result is computerName|remoteUserName| followed by that Week's own
		// text; listWeeks must be non-null.
		StringBuilder stringBuilder = new StringBuilder("");

		stringBuilder.append(computerName).append("|");

		stringBuilder.append(remoteUserName).append("|");

		int i, size = listWeeks.size();
		for (i = 0; i < size; i++) {
			stringBuilder.append(listWeeks.get(i).toString());
		}

		return stringBuilder.toString();
	}

}
