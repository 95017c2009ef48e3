/*
 * Converts a weekly planning between its pipe-separated text form and a Slots object, and checks
 * or reshapes a parsed one. fromString and toString mirror each other. The first segment carries
 * the weekly quota in seconds. Each later segment is handed to SlotItemUtils and stored in the
 * slot map under its day id, keys J1 to J7. isPlanningClassic and isSaturdaySundayConfig only read
 * a planning. simplifyPlanning rewrites one in place into the Monday–Friday plus weekend shape
 * that isPlanningClassic accepts.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.content.Context;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.android.arsnova.utils.stats.StartDuration;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class SlotUtils
{
	/**
	 * Default planning used when no text is given. Its header holds a weekly quota of 604800
	 * seconds, which is 7 × 86400, the whole week. It is followed by one entry for each day J1 to
	 * J7, each carrying 86400, one day in seconds.
	 */
	public static final String FULL_SLOTS = "0W0/604800|"+
											"J1/86400T0:0/86400|"+
											"J2/86400T0:0/86400|"+
											"J3/86400T0:0/86400|"+
											"J4/86400T0:0/86400|"+
											"J5/86400T0:0/86400|"+
											"J6/86400T0:0/86400|"+
											"J7/86400T0:0/86400";
	
	private static final String LOG_TAG = "SlotUtils";
	
	
	public static Slots fromString(Context context, String chaineSlots)
	{
		// Null or empty input falls back to FULL_SLOTS, so a missing planning never restricts
		// anything.
		if(chaineSlots == null || chaineSlots.isEmpty())
		{
			chaineSlots = FULL_SLOTS;
		}
		
		Slots slots = new Slots();
		
		// split takes a regular expression, so the pipe is escaped to split on the literal
		// separator.
		String tabSlots[] = chaineSlots.split("\\|");
		
		// Default kept when the quota number does not parse; that failure is only logged.
		int quota = 604800;
		try
		{
			StringTokenizer st = new StringTokenizer(tabSlots[0], "/");
			// skip the "0W0" header
			st.nextToken();
			String quotaWeek = st.nextToken();
			quota = Integer.parseInt(quotaWeek);
		}
		catch(NumberFormatException e)
		{
			LoggerToBack.warning(context,LOG_TAG, "tokenization fail: "+e.getMessage()+" / "+tabSlots[0]);
		}
		
		// Clamps the quota to 0..604800. For example, a header "0W0/900000" gives 604800 and
		// "0W0/-5" gives 0.
		if(quota < 0)
		{
			LoggerToBack.warning(context,LOG_TAG, "quota < 0 : "+String.valueOf(quota));
			quota = 0;
		}
		else if(quota > 604800)
		{
			LoggerToBack.warning(context,LOG_TAG, "quota > 0 : "+String.valueOf(quota));
			quota = 604800;
		}
		
		slots.setQuotaWeekSeconds(quota);
		
		// Starts at 1 because segment 0 is the quota header read above.
		for(int i=1; i<tabSlots.length; i++)
		{
			SlotItem si = SlotItemUtils.fromString(tabSlots[i]);
			
			if(si != null)
			{
				// Items are keyed by their own day id, so a repeated day id keeps only the last
				// segment, and segments that do not parse are skipped.
				slots.getSlotsItems().put(si.getDayId(), si);
			}
		}
		
		return slots;
	}
	
	/**
	 * Check whether the planning follows a week days / week-end pattern
	 */

	public static boolean isPlanningClassic(Slots slots)
	{
		// Two shapes pass, and both need every day to have exactly one span and Monday's daily
		// quota. In the first, Monday to Friday share Monday's span and Sunday shares Saturday's.
		// In the second, Sunday to Thursday share Monday's span and Friday shares Saturday's. A
		// null planning or a null map counts as classic.
		if(slots == null)
		{
			return true;
		}
		
		if(slots.getSlotsItems() == null)
		{
			return true;
		}
		
		SlotItem monSI = slots.getSlotsItems().get("J1");
		
		if(monSI == null)
		{
			// uncomplete config
			return false;
		}
		
		// Quota
		int quota = monSI.getQuotaDaySeconds();
		
		// Duration
		if( monSI.getStartDurations() == null ||
			monSI.getStartDurations().size() != 1)
		{
			return false;
		}
		
		// Monday's only span is the reference; later days must match both its start and its
		// duration exactly.
		StartDuration monSD = monSI.getStartDurations().get(0);
		
		// Tuesday
		SlotItem tuesSI = slots.getSlotsItems().get("J2");
		
		if(tuesSI == null || tuesSI.getQuotaDaySeconds() != quota)
		{
			return false;
		}
		
		if( tuesSI.getStartDurations() == null ||
			tuesSI.getStartDurations().size() != 1)
		{
			return false;
		}
		
		if(tuesSI.getStartDurations().get(0).getStartSeconds() != monSD.getStartSeconds() ||
			tuesSI.getStartDurations().get(0).getDuration() != monSD.getDuration())
		{
			// different time slot for Monday & Tuesday
			return false;
		}
		
		// Wednesday
		SlotItem wedSI = slots.getSlotsItems().get("J3");
		
		if(wedSI == null || wedSI.getQuotaDaySeconds() != quota)
		{
			return false;
		}
		
		if( wedSI.getStartDurations() == null ||
				wedSI.getStartDurations().size() != 1)
		{
			return false;
		}
		
		if(wedSI.getStartDurations().get(0).getStartSeconds() != monSD.getStartSeconds() ||
				wedSI.getStartDurations().get(0).getDuration() != monSD.getDuration())
		{
			// different time slot for Monday & Wednesday
			return false;
		}
		
		// Thursday
		SlotItem thuSI = slots.getSlotsItems().get("J4");
		
		if(thuSI == null || thuSI.getQuotaDaySeconds() != quota)
		{
			return false;
		}
		
		if( thuSI.getStartDurations() == null ||
				thuSI.getStartDurations().size() != 1)
		{
			return false;
		}
		
		if(thuSI.getStartDurations().get(0).getStartSeconds() != monSD.getStartSeconds() ||
				thuSI.getStartDurations().get(0).getDuration() != monSD.getDuration())
		{
			// different time slot for Monday & Thursday
			return false;
		}
		
		// Friday
		SlotItem friSI = slots.getSlotsItems().get("J5");
		
		// Friday selects which of the two shapes is checked, so a Friday mismatch is not yet a
		// failure.
		boolean isFridayLikeMonday = true;
		
		if(friSI == null || friSI.getQuotaDaySeconds() != quota)
		{
			isFridayLikeMonday = false;
		}
		else if( friSI.getStartDurations() == null ||
				friSI.getStartDurations().size() != 1)
		{
			isFridayLikeMonday = false;
		}
		else if(friSI.getStartDurations().get(0).getStartSeconds() != monSD.getStartSeconds() ||
				friSI.getStartDurations().get(0).getDuration() != monSD.getDuration())
		{
			// different time slot for Monday & Friday
			isFridayLikeMonday = false;
		}
		
		if(isFridayLikeMonday)
		{
			// Saturday
			SlotItem satSI = slots.getSlotsItems().get("J6");
			
			if(satSI == null || satSI.getQuotaDaySeconds() != quota ||
				satSI.getStartDurations() == null ||
				satSI.getStartDurations().size() != 1)
			{
				return false;
			}
			
			// Saturday's span becomes the reference for Sunday; it may differ from Monday's span
			// but not in quota.
			StartDuration satSD = satSI.getStartDurations().get(0);
			
			// Saturday & Sunday
			SlotItem sunSI = slots.getSlotsItems().get("J7");
			
			return sunSI != null && sunSI.getQuotaDaySeconds() == quota &&
				sunSI.getStartDurations() != null &&
				sunSI.getStartDurations().size() == 1 &&
				sunSI.getStartDurations().get(0).getStartSeconds() == satSD.getStartSeconds() &&
				sunSI.getStartDurations().get(0).getDuration() == satSD.getDuration();
		}
		
		// Friday differs from Monday: Sunday must follow Monday and Friday must follow Saturday
		
		// Sunday
		SlotItem sunSI = slots.getSlotsItems().get("J7");
		
		// In the second shape Sunday belongs with the weekdays, so it is compared with Monday.
		if(sunSI == null || sunSI.getQuotaDaySeconds() != quota)
		{
			return false;
		}
		
		if( sunSI.getStartDurations() == null ||
				sunSI.getStartDurations().size() != 1)
		{
			return false;
		}
		
		if(sunSI.getStartDurations().get(0).getStartSeconds() != monSD.getStartSeconds() ||
				sunSI.getStartDurations().get(0).getDuration() != monSD.getDuration())
		{
			// different time slot for Monday & Sunday
			return false;
		}
		
		// Saturday
		SlotItem satSI = slots.getSlotsItems().get("J6");
		
		if(satSI == null || satSI.getQuotaDaySeconds() != quota)
		{
			return false;
		}
		
		if( satSI.getStartDurations() == null ||
				satSI.getStartDurations().size() != 1)
		{
			return false;
		}
		
		// Friday & Saturday
		if(	friSI == null || friSI.getQuotaDaySeconds() != quota ||
			friSI.getStartDurations() == null ||
			friSI.getStartDurations().size() != 1 ||
			friSI.getStartDurations().get(0).getStartSeconds() != satSI.getStartDurations().get(0).getStartSeconds() ||
			friSI.getStartDurations().get(0).getDuration() != satSI.getStartDurations().get(0).getDuration())
		{
			// different time slot for Friday & Saturday
			return false;
		}
		
		// if we arrive here ==> Ok
		return true;
	}
	
	/**
	 * Returns false only when Saturday has exactly one span and Sunday differs from it in quota,
	 * start or duration. A null planning, or a Saturday that is missing or lacks exactly one span,
	 * returns true.
	 */
	public static boolean isSaturdaySundayConfig(Slots slots)
	{
		// If it is the same times on Saturday and Sunday
		if(slots == null)
		{
			return true;
		}
		
		// Saturday
		SlotItem satSI = slots.getSlotsItems().get("J6");
		
		if(satSI == null || satSI.getStartDurations() == null ||
		   satSI.getStartDurations().size() != 1)
		{
			return true;
		}
		
		int quota = satSI.getQuotaDaySeconds();
		StartDuration sd = satSI.getStartDurations().get(0);
		
		// start for Saturday that match one for Sunday
		boolean isSaturdaySundayOk = true;
		
		SlotItem suSI = slots.getSlotsItems().get("J7");
		if(suSI == null || suSI.getQuotaDaySeconds() != quota)
		{
			isSaturdaySundayOk = false;
		}
		else if(suSI.getStartDurations() == null ||
				suSI.getStartDurations().size() != 1)
		{
			isSaturdaySundayOk = false;
		}
		else if(suSI.getStartDurations().get(0).getStartSeconds() != sd.getStartSeconds() ||
				suSI.getStartDurations().get(0).getDuration() != sd.getDuration())
		{
			isSaturdaySundayOk = false;
		}
		else
		{
			isSaturdaySundayOk = true;
		}
		
		return isSaturdaySundayOk;
	}
	
	/**
	 * Rewrites the planning in place and returns the same object. Monday keeps its quota and only
	 * its first span. Tuesday to Friday take Monday's quota and that same span. Saturday and
	 * Sunday take Monday's quota and Saturday's first span. Days that are missing are created.
	 */
	public static Slots simplifyPlanning(Context context, Slots slots)
	{
		if(slots == null)
		{
			// A null planning yields a freshly parsed FULL_SLOTS rather than null.
			return SlotUtils.fromString(context, SlotUtils.FULL_SLOTS);
		}
		
		SlotItem monSI = slots.getSlotsItems().get("J1");
		
		if(monSI == null)
		{
			monSI = new SlotItem();
			monSI.setDayId("J1");
		}
		
		// Quota
		int quota = monSI.getQuotaDaySeconds();
		
		// Duration
		StartDuration monSD = null;
		if(monSI.getStartDurations() != null && monSI.getStartDurations().size() > 0)
		{
			monSD = monSI.getStartDurations().get(0);
		}
		else
		{
			// create time span for all the day
			monSD = new StartDuration();
			// A Monday with no span gets one lasting 86400 seconds, a whole day, with the start
			// left at its default.
			monSD.setDuration(86400);
		}
		
		// Clearing before adding drops every span beyond the first.
		monSI.getStartDurations().clear();
		monSI.getStartDurations().add(monSD);
		
		// Tuesday
		SlotItem tuesSI = slots.getSlotsItems().get("J2");
		
		if(tuesSI == null)
		{
			tuesSI = new SlotItem();
			tuesSI.setDayId("J2");
		}
		
		tuesSI.setQuotaDaySeconds(quota);
		tuesSI.getStartDurations().clear();
		// The same StartDuration instance is shared by Monday to Friday, so a later change to its
		// start or duration changes all five days.
		tuesSI.getStartDurations().add(monSD);
		
		// Wendesday
		SlotItem wedSI = slots.getSlotsItems().get("J3");
		
		if(wedSI == null)
		{
			wedSI = new SlotItem();
			wedSI.setDayId("J3");
		}
		
		wedSI.setQuotaDaySeconds(quota);
		wedSI.getStartDurations().clear();
		wedSI.getStartDurations().add(monSD);
		
		// Thursday
		SlotItem thuSI = slots.getSlotsItems().get("J4");
		
		if(thuSI == null)
		{
			thuSI = new SlotItem();
			thuSI.setDayId("J4");
		}
		
		thuSI.setQuotaDaySeconds(quota);
		thuSI.getStartDurations().clear();
		thuSI.getStartDurations().add(monSD);
		
		// Friday
		SlotItem friSI = slots.getSlotsItems().get("J5");
		
		if(friSI == null)
		{
			friSI = new SlotItem();
			friSI.setDayId("J5");
		}
		
		friSI.setQuotaDaySeconds(quota);
		friSI.getStartDurations().clear();
		friSI.getStartDurations().add(monSD);
		
		// Saturday
		SlotItem satSI = slots.getSlotsItems().get("J6");
		StartDuration satSD = null;
		if(satSI == null)
		{
			satSI = new SlotItem();
			satSI.setDayId("J6");
		}
		
		if(satSI.getStartDurations() != null && satSI.getStartDurations().size() > 0)
		{
			satSD = satSI.getStartDurations().get(0);
		}
		else
		{
			// Unlike Monday's fallback, no duration is set here, so the weekend span keeps
			// StartDuration's defaults.
			satSD = new StartDuration();
		}
		
		// Saturday's own quota is replaced by Monday's, so all seven days end with equal daily
		// quotas.
		satSI.setQuotaDaySeconds(quota);
		satSI.getStartDurations().clear();
		satSI.getStartDurations().add(satSD);
		
		// Sunday
		SlotItem sunSI = slots.getSlotsItems().get("J7");
		
		if(sunSI == null)
		{
			sunSI = new SlotItem();
			sunSI.setDayId("J7");
		}
		
		sunSI.setQuotaDaySeconds(quota);
		sunSI.getStartDurations().clear();
		sunSI.getStartDurations().add(satSD);
		
		// Needed for the days created above, which are not yet in the map; existing ones are put
		// back under the same key.
		slots.getSlotsItems().put("J1", monSI);
		slots.getSlotsItems().put("J2", tuesSI);
		slots.getSlotsItems().put("J3", wedSI);
		slots.getSlotsItems().put("J4", thuSI);
		slots.getSlotsItems().put("J5", friSI);
		slots.getSlotsItems().put("J6", satSI);
		slots.getSlotsItems().put("J7", sunSI);
		
		return slots;
	}
	
	
	/**
	 * Writes the "0W0/<weekly quota>" header, then each item through SlotItemUtils, joined by "|".
	 * Items come in the map's iteration order, so day order in the text follows the map rather
	 * than J1..J7. A null planning returns null.
	 */
	public static String toString(Slots slots)
	{
		if(slots == null)
		{
			return null;
		}
		
		String send = "0W0/" + slots.getQuotaWeekSeconds() + "|";
		
		Iterator<Map.Entry<String, SlotItem>> it = slots.getSlotsItems().entrySet().iterator();
		
		while (it.hasNext())
		{
			Map.Entry<String, SlotItem> pairs = it.next();
			
			SlotItem item = pairs.getValue();
			send += SlotItemUtils.toString(item);
			send += "|";
		}
		
		// The string always ends with a separator at this point, so the last one is dropped. With
		// an empty map, "0W0/3600|" becomes "0W0/3600".
		if(send.charAt(send.length()-1) == '|')
		{
			send = send.substring(0, send.length()-1);
		}
		
		return send;
		
	}
	

}
