/*
 * Derives remaining quota time and the active time span for the current day from a parsed planning
 * and usage statistics, with optional accumulated statistics. Every public method passes through
 * isCurrentDayConfigured, directly or via getCurrentSlot. When the day or planning is unknown,
 * each returns a neutral value: 0, -1, null or false. Remaining-time results are quota minus usage
 * in seconds, so they go negative once usage passes the quota.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;
import com.quavomex.android.lib.parentalcontrol.model.DayCumul;
import com.quavomex.android.lib.parentalcontrol.model.Stats;
import com.quavomex.android.lib.parentalcontrol.model.StatsCumul;

import java.util.Iterator;
import java.util.List;

public abstract class StatsUtils
{
	/**
	 * True only when stats, current week, current day and day number are all non-null, the
	 * planning and its map exist, and the day number is a key of that map. Those are the same keys
	 * fromString fills from each item's day id. Callers then look up the day's SlotItem without a
	 * null check.
	 */
	private static boolean isCurrentDayConfigured(Slots slots, Stats stats)
	{
		if(stats == null)
		{
			return false;
		}
		
		if(stats.getCurrentWeek() == null)
		{
			return false;
		}
		
		if(stats.getCurrentWeek().getCurrentDay() == null)
		{
			return false;
		}
		
		if(stats.getCurrentWeek().getCurrentDay().getDayNumber() == null)
		{
			return false;
		}
		
		if(slots == null) // planning non configuré
		{
			return false;
		}
		
		if(slots.getSlotsItems() == null) // planning non configuré
		{
			return false;
		}
		
		return slots.getSlotsItems().containsKey(stats.getCurrentWeek().getCurrentDay().getDayNumber());
	}
	
	
	public static long getWeekTimeLeft(Slots slots, Stats stats)
	{
		if(isCurrentDayConfigured(slots, stats))
		{
			long duration = stats.getCurrentWeek().getDuration();
			long quotaWeek = slots.getQuotaWeekSeconds();
			
			// Example: quota 36000 and week duration 30000 give 6000; an unconfigured day gives 0,
			// the same as an exhausted quota.
			return (quotaWeek - duration);
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Also subtracts the weekly time already accumulated in statsCumul; a null statsCumul counts
	 * as 0. Example: quota 36000, cumul 4000 and duration 30000 give 2000.
	 */
	public static long getWeekTimeLeft(Slots slots, Stats stats, StatsCumul statsCumul)
	{
		if(isCurrentDayConfigured(slots, stats))
		{
			long cumulWeek = 0;
			
			if(statsCumul != null)
			{
				cumulWeek = statsCumul.getCurrentWeek().getWeekTimeConnected();
			}
			
			long duration = stats.getCurrentWeek().getDuration();
			long quotaWeek = slots.getQuotaWeekSeconds();
			
			return (quotaWeek - cumulWeek - duration);
		}
		else
		{
			return 0;
		}
	}
	
	public static long getQuotaWeek(Slots slots, Stats stats)
	{
		if(isCurrentDayConfigured(slots, stats))
		{
			return slots.getQuotaWeekSeconds();
		}
		else
		{
			return 0;
		}
	}
	

	public static long getDayTimeLeft(Slots slots, Stats stats)
	{
		if(isCurrentDayConfigured(slots, stats))
		{
			
			String dayNumber = stats.getCurrentWeek().getCurrentDay().getDayNumber();
			SlotItem si = slots.getSlotsItems().get(dayNumber);
			
			long duration = stats.getCurrentWeek().getCurrentDay().getDuration();
			long quotaDay = si.getQuotaDaySeconds();
			
			return (quotaDay - duration);
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Scans every accumulated day entry and keeps the connected time of the last one whose day
	 * number equals today's; no match leaves 0. Example: quota 7200, cumul 1800 and duration 3600
	 * give 1800.
	 */
	public static long getDayTimeLeft(Slots slots, Stats stats, StatsCumul statsCumul)
	{
		if(isCurrentDayConfigured(slots, stats))
		{
			String dayNumber = stats.getCurrentWeek().getCurrentDay().getDayNumber();
			
			long cumulDay = 0;
			
			if(statsCumul != null)
			{
				Iterator<DayCumul> it = statsCumul.getCurrentWeek().getListDays().iterator();
				
				while(it.hasNext())
				{
					DayCumul dayCumul = it.next();
					
					if(dayCumul.getDayNumber().equals(dayNumber))
					{
						cumulDay = dayCumul.getDayTimeConnected();
					}
				}
			}
			
			SlotItem si = slots.getSlotsItems().get(dayNumber);
			
			long duration = stats.getCurrentWeek().getCurrentDay().getDuration();
			long quotaDay = si.getQuotaDaySeconds();
			
			
			
			return (quotaDay - cumulDay - duration);
		}
		else
		{
			return 0;
		}
	}
	
	
	public static long getQuotaDay(Slots slots, Stats stats)
	{
		if(isCurrentDayConfigured(slots, stats))
		{
			String dayNumber = stats.getCurrentWeek().getCurrentDay().getDayNumber();
			SlotItem si = slots.getSlotsItems().get(dayNumber);
			
			return si.getQuotaDaySeconds();
		}
		else
		{
			return 0;
		}
	}
	
	
	/**
	 * Among today's spans that strictly contain the current second of the day, returns the one
	 * ending latest, which leaves the most time. A span's exact start or end second does not
	 * count. Example at 36000: spans 32400+7200 (3600 left) and 34200+10800 (9000 left) give the
	 * second.
	 */
	public static StartDuration getCurrentSlot(Slots slots, Stats stats)
	{
		StartDuration maxSd = null;
		
		if(isCurrentDayConfigured(slots, stats))
		{
			String dayNumber = stats.getCurrentWeek().getCurrentDay().getDayNumber();
			SlotItem si = slots.getSlotsItems().get(dayNumber);
			List<StartDuration> listSd = si.getStartDurations();
			
			// Starting below zero lets any containing span, which always has at least 1 second
			// left, be chosen.
			long maxValue = -1;
			long currentSec = TimeUtil.getTimeDayInSeconds();
			
			for(int i=0; i<listSd.size(); i++)
			{
				long startSec = listSd.get(i).getStartSeconds();
				long endSec = listSd.get(i).getStartSeconds()+listSd.get(i).getDuration();
				
				if(currentSec > startSec && currentSec < endSec)
				{
					long tl = endSec - currentSec;
					if(tl > maxValue)
					{
						maxValue = tl;
						maxSd = listSd.get(i);
					}
				}
			}
		}
		
		return maxSd;
	}
	
	
	public static long getSlotTimeLeft(Slots slots, Stats stats)
	{
		// The clock is read again below, after getCurrentSlot, so the result is measured from this
		// second read; -1 means no active span.
		StartDuration sd = getCurrentSlot(slots, stats);
		
		long retour = -1;
		
		if(sd != null)
		{
			long currentSec = TimeUtil.getTimeDayInSeconds();
			long endSec = sd.getStartSeconds()+sd.getDuration();
			retour = endSec - currentSec;
		}
		
		return retour;
	}
	
	public static long getSlotEnd(Slots slots, Stats stats)
	{
		StartDuration sd = getCurrentSlot(slots, stats);
		
		// 0 is returned when no span contains the current second.
		long retour = 0;
		
		if(sd != null)
		{
			retour = sd.getStartSeconds()+sd.getDuration();
		}
		
		return retour;
	}
	
	
	/**
	 * Works in hours and minutes, unlike getCurrentSlot, with both ends inclusive. It returns true
	 * only when no span of today contains the current minute. Example: start 8:40 and a duration
	 * split into 1 h 30 min give end hour 8+1+(40+30)/60 = 10 and end minute 70 % 60 = 10, so
	 * 10:05 is inside and 10:11 is outside.
	 */
	public static boolean isNotInSlot(Slots slots, Stats stats)
	{
		if(isCurrentDayConfigured(slots, stats))
		{
			String dayNumber = stats.getCurrentWeek().getCurrentDay().getDayNumber();
			SlotItem si = slots.getSlotsItems().get(dayNumber);
			List<StartDuration> listSd = si.getStartDurations();
			
			// get current time
			int currentHour = Integer.valueOf(TimeUtil.getCurrentHour());
			int currentMinut = Integer.valueOf(TimeUtil.getCurrentMinuts());
			
			boolean timeOut = true;
			
			for(int i=0; i<listSd.size(); i++)
			{
				int startDurationHour = listSd.get(i).getStartHour();
				int startDurationMinute = listSd.get(i).getStartMinute();
				
				int[] durationHM = Slots.getHoursMinutes(listSd.get(i).getDuration());
				int endHour = startDurationHour + durationHM[0] + (startDurationMinute + durationHM[1]) / 60;
				int endMinute = (startDurationMinute + durationHM[1]) % 60;
				
				if((currentHour >= startDurationHour) && (currentHour <= endHour))
				{
					if(currentHour == endHour)
					{
						// Also checks the start minute, for spans that start and end within the
						// same hour.
						if(currentMinut <= endMinute && (currentHour != startDurationHour || currentMinut >= startDurationMinute))
						{
							timeOut = false;
						}
					}
					else if(currentHour == startDurationHour)
					{
						if(currentMinut >= startDurationMinute)
						{
							timeOut = false;
						}
					}
					else
					{
						timeOut = false;
					}
				}
			}// end for
			
			
			// An unconfigured day reports being inside a slot, so it never blocks.
			return timeOut;
		}
		else
		{
			// default value : we are in a slot
			return false;
		}
	}
	
}
