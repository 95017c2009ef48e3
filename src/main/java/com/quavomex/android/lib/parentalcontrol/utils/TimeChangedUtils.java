package com.quavomex.android.lib.parentalcontrol.utils;

import android.content.Context;

import com.android.arsnova.utils.storage.Preferences;

import java.util.TimeZone;

public abstract class TimeChangedUtils
{
	/**
	 * Comparaison des heures système entre elles (écart de plus de 15 minutes)
	 * @param timeInMillis1
	 * @param timeInMillis2
	 * @return
	 */
	public static boolean areTimesVeryDifferent(long timeInMillis1, long timeInMillis2)
	{
		// 900000 ms is 15 minutes. The difference must be strictly greater than that, and argument
		// order does not matter.
		if (Math.abs(timeInMillis2 - timeInMillis1 ) > 900000L )
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Enable/Disable time lock mode
	 * @param context
	 * @param enable
	 */
	public static void setLockModeEnabled(Context context, boolean enable)
	{
		// Each preference key has its own lock, which serialises writers of that key within this
		// process. Readers of the key take no lock.
		synchronized (modeLock)
		{
			Preferences.setBooleanValue("TimeChangedMode", 
				enable, context);
		}
	}
	
	/**
	 * Enregistre l'heure système courante
	 * @param context
	 */
	public static void resetLastUTCTime(Context context)
	{
		synchronized (lastUtcTimeLock)
		{
			Preferences.setLongValue("LastUTCTime", 
				System.currentTimeMillis(), context);
		}		
	}
	
	
	/**
	 * Récupère l'heure système enregistrée
	 * @param context
	 */
	public static long getLastUTCTime(Context context)
	{
		return Preferences.getLongValue("LastUTCTime", context);
	}
	
	/**
	 * Désactive les modes de verrouillage et réinitialise les références enregistrées
	 * @param context
	 */
	public static void reset(Context context)
	{
		// Both lock modes are turned off, and the time and zone references are recorded anew from
		// the current clock.
		TimeChangedUtils.setLockModeEnabled(context, false);
		TimeChangedUtils.resetLastUTCTime(context);
		
		TimeChangedUtils.setTimeZoneLockModeEnabled(context, false);
		TimeChangedUtils.resetLastTimeZone(context);
	}
	
	public static void notifyTimeIsRightAgain(Context context)
	{
		TimeChangedUtils.setTimeZoneLockModeEnabled(context, false);
		TimeChangedUtils.resetLastTimeZone(context);
		
		TimeChangedUtils.setLockModeEnabled(context, false);
		TimeChangedUtils.resetLastUTCTime(context);
	}
	
	/**
	 * Checks if we should get out of this mode
	 * @param context
	 * @param systemTimeWhileModeOn
	 */
	public static boolean checkIfWeShouldGetOutOfThisMode(Context context, long systemTimeWhileModeOn)
	{
		// Get current system time
		long now = System.currentTimeMillis();
		
		// Check if the given time and system time are very different from each other
		if( !TimeChangedUtils.areTimesVeryDifferent(now, systemTimeWhileModeOn) )
		{			
			// Within 15 minutes of the time captured when the mode started, the reference time is
			// re-recorded before the mode is cleared. The time-zone mode is left as it is.
			TimeChangedUtils.resetLastUTCTime(context);
			
			TimeChangedUtils.setLockModeEnabled(context, false);
			
			return true;
		}		
		
		return false;
	}
	
	
	/*                   */
	/* TimeZoneChanged   */
	/*                   */
	
	/**
	 * Enable/Disable time zone lock mode
	 * @param context
	 * @param enable
	 */
	public static void setTimeZoneLockModeEnabled(Context context, boolean enable)
	{
		synchronized (timeZoneChangedLock)
		{
			Preferences.setBooleanValue("TimeZoneChangedMode", 
				enable, context);
		}
	}
	
	
	/**
	 * Is the time zone lock mode enabled ?
	 * @param context
	 * @return
	 */
	public static boolean isInTimeZoneLockMode(Context context)
	{
		return Preferences.getBooleanValue("TimeZoneChangedMode", false, context);
	}
	
	
	/**
	 * Enregistre le fuseau horaire courant
	 * @param context
	 */
	public static void resetLastTimeZone(Context context)
	{
		synchronized (lastTimeZoneLock)
		{
			String defaultTimeZone = TimeZone.getDefault().getID();
			
			Preferences.setStringValue("LastTimeZone", 
					defaultTimeZone, context);
		}		
	}
	
	
	/**
	 * Récupère le fuseau horaire enregistré
	 * @param context
	 */
	public static TimeZone getLastTimeZone(Context context)
	{
		String tzId = Preferences.getStringValue("LastTimeZone", context);
		// An ID that Java does not recognise yields GMT rather than failing.
		return TimeZone.getTimeZone(tzId);
	}
	
	/**
	 * Checks if we should get out of this mode  (time zone changed)
	 * @param context
	 * @param timeZoneId
	 */
	public static boolean checkIfWeShouldGetOutOfThisTimezoneMode(Context context, String timeZoneId)
	{
		// hasSameRules compares UTC offset and daylight-saving rules, not IDs. Two IDs with
		// identical rules therefore pass.
		TimeZone tz = TimeZone.getTimeZone(timeZoneId);
		
		// Check if the default timezone are compatible
		if( TimeZone.getDefault().hasSameRules(tz) )
		{			
			// Unlike notifyTimeIsRightAgain, this leaves the stored last zone unchanged.
			TimeChangedUtils.setTimeZoneLockModeEnabled(context, false);
			return true;
		}		
		
		return false;
	}

	
	/*                   */
	/* Time Not Verified */
	/*                   */
	
	/**
	 * Activation du mode où l'heure système n'a pas pu être vérifiée
	 * @param context
	 * @param enable
	 */
	public static void setUnverifiedModeEnabled(Context context, boolean enable)
	{
		synchronized (verifLock)
		{
			Preferences.setBooleanValue("TimeUnverifiedMode", 
				enable, context);
		}
	}
	
	/**
	 * Is the time unverified mode enabled ?
	 * @param context
	 * @return
	 */
	public static boolean isInTimeUnverifiedModeEnabled(Context context)
	{
		return Preferences.getBooleanValue("TimeUnverifiedMode", false, context);
	}
	
	
	/**
	 * Is lock mode enabled ?
	 * @param context
	 * @return
	 */
	public static boolean isInTimeLockMode(Context context)
	{
		return Preferences.getBooleanValue("TimeChangedMode", false, context);
	}
	
	
	/**
	 * Permet de réinitialiser ce qu'il est possible de réinitialiser.
	 * Ex: Ne réinitialise pas le mode date changée
	 * Réinitialise si les modes sont déjà à false
	 * @param context
	 */
	public static void resetWhatsPossible(Context context)
	{
		// A reference is refreshed only while its mode is off, so the value captured before a lock
		// is kept for the exit checks.
		if(!TimeChangedUtils.isInTimeLockMode(context))
		{
			TimeChangedUtils.resetLastUTCTime(context);
		}
		
		if(!TimeChangedUtils.isInTimeZoneLockMode(context))
		{
			TimeChangedUtils.resetLastTimeZone(context);
		}
	}
	
	
	// synchronisation des enregistrements
	public static final Object modeLock = new Object();
	public static final Object lastUtcTimeLock = new Object();
	public static final Object lastTimeZoneLock = new Object();
	
	public static final Object timeZoneChangedLock = new Object();
	public static final Object verifLock = new Object();
}
