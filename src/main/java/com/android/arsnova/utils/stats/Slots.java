package com.android.arsnova.utils.stats;

import com.android.arsnova.utils.model.PdlpModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The weekly planning: a week quota in seconds and one SlotItem per day, keyed "J1" (Monday) to
 * "J7" (Sunday). The PDLP2 recovery reads it through its subclass
 * com.evberel.android.app.recovery.model.Slots.
 */
public class Slots extends PdlpModel {
	public static String FULL_SLOTS = "0W0/0|J1/0T0:0/43200T12:0/43200|J2/0T0:0/43200T12:0/43200|J3/0T0:0/43200T12:0/43200|J4/0T0:0/43200T12:0/43200|J5/0T0:0/43200T12:0/43200|J6/0T0:0/43200T12:0/43200|J7/0T0:0/43200T12:0/43200";
	public static String FULL_SLOTS_CORRECT = "0W0/0|J1/0T12:0/43200T0:0/43200|J2/0T12:0/43200T0:0/43200|J3/0T12:0/43200T0:0/43200|J4/0T12:0/43200T0:0/43200|J5/0T12:0/43200T0:0/43200|J6/0T12:0/43200T0:0/43200|J7/0T12:0/43200T0:0/43200";

	public static int[] getHoursMinutes(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % (3600)) / 60;
		int secondsInt = (seconds) % 60;
		int[] time = new int[3];
		time[0] = hours;
		time[1] = minutes;
		time[2] = secondsInt;
		return time;
	}

	public static int getSeconds(int hours1, int hours2, int minutes1, int minutes2) {
		int seconds = (hours1 - hours2) * 60 * 60;
		if (minutes2 > minutes1)
			seconds -= (minutes2 - minutes1) * 60;
		else
			seconds += (minutes1 - minutes2) * 60;
		return seconds;
	}

	protected Map<String, SlotItem> slotsItems;

	protected int quotaWeekSeconds;

	public Slots() {
		this.slotsItems = new HashMap<String, SlotItem>();
	}

	public Slots(String slotsMaxesStats) {
		slotsItems = new HashMap<String, SlotItem>();

		String[] daysSplit = slotsMaxesStats.split("\\|");

		// L'int 0 correspond aux maxs
		List<String> daysStatsList = new ArrayList<String>();
		for (int i = 1; i < daysSplit.length; i++)
			daysStatsList.add(daysSplit[i]);

		String[] daysStats = new String[daysStatsList.size()];
		for (int i = 0; i < daysStats.length; i++)
			daysStats[i] = daysStatsList.get(i);

		try {
			StringTokenizer stringTokenizer = new StringTokenizer(daysSplit[0], "/");
			stringTokenizer.nextToken();

			quotaWeekSeconds = Integer.parseInt(stringTokenizer.nextToken());

		} catch (NumberFormatException e) {
			quotaWeekSeconds = 0;
		} catch (NoSuchElementException e) {
			quotaWeekSeconds = 0;
		}
		// Au cas où erreur, ou que bien l'max par défaut
		if (quotaWeekSeconds == 0 || quotaWeekSeconds > 604800)
			quotaWeekSeconds = 604800;

		for (int i = 1; i <= daysStats.length; i++) {
			if (daysStats[i - 1] != "J" + i + "/0T0:0/0") {

				SlotItem slotItem = new SlotItem();
				String slotTabString = daysStats[i - 1];
				String[] slots = slotTabString.split("T");
				String[][] slotsSplitSplit = new String[slots.length][];
				for (int a = 0; a < slots.length; a++) {
					slotsSplitSplit[a] = slots[a].split("/");
				}

				slotItem.setDayId(slotsSplitSplit[0][0]);
				int quotaDaySeconds = 0;

				try {
					quotaDaySeconds = Integer.parseInt(slotsSplitSplit[0][1]);

				} catch (NumberFormatException e) {
					quotaDaySeconds = 0;
				}
				// Au cas où erreur, ou que bien l'max par défaut
				if (quotaDaySeconds == 0 || quotaDaySeconds > 86400)
					quotaDaySeconds = 86400;

				slotItem.setQuotaDaySeconds(quotaDaySeconds);

				int y = 1;
				while (y < slotsSplitSplit.length) {
					String[] timeStartDuration = slotsSplitSplit[y][0].split(":");
					StartDuration startDuration = new StartDuration();
					startDuration.setStartHour(Integer.parseInt(timeStartDuration[0]));
					startDuration.setStartMinute(Integer.parseInt(timeStartDuration[1]));
					startDuration.setDuration(Integer.parseInt(slotsSplitSplit[y][1]));
					slotItem.getStartDurations().add(startDuration);
					y++;
				}
				slotsItems.put("J" + i, slotItem);
			} else
				slotsItems.put("J" + i, null);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Slots && toString().equals(o.toString());
	}

	public int getQuotaWeekSeconds() {
		return quotaWeekSeconds;
	}

	public Map<String, SlotItem> getSlotsItems() {
		return slotsItems;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	public void setQuotaWeekSeconds(int quotaWeekSeconds) {
		this.quotaWeekSeconds = quotaWeekSeconds;
	}

	// Copies the weekly and daily maximums of the given slots
	public void setSameMaxes(Slots downloadMaxesSlot) {
		this.setQuotaWeekSeconds(downloadMaxesSlot.getQuotaWeekSeconds());
		for (int i = 1; i < 8; i++) {
			SlotItem alreadyDownloadedDayItem = downloadMaxesSlot.getSlotsItems().get("J" + i);
			SlotItem localDayItem = this.slotsItems.get("J" + i);
			localDayItem.setQuotaDaySeconds(alreadyDownloadedDayItem.getQuotaDaySeconds());
		}
	}

	public void setSlotsItems(Map<String, SlotItem> slotsItems) {
		this.slotsItems = slotsItems;
	}

	@Override
	public String toString() {

		String result = "";
		// L'max de la semaine
		if (getQuotaWeekSeconds() == 0)
			result += "0W0" + "/0";
		else if (getQuotaWeekSeconds() != 604800)
			result += "0W0" + "/" + getQuotaWeekSeconds();
		else
			// Mettre 0 est plus performant s'il n'y a pas de max pour la
			// semaine
			result += "0W0" + "/0";
		result += "|";

		for (String dayId : slotsItems.keySet()) {
			SlotItem todayItem = slotsItems.get(dayId);

			// On ajoute juste après le J1, J2, etc le /max du jour
			if (todayItem == null)
				result += dayId + "/0";
			else if (todayItem.getQuotaDaySeconds() != 86400)
				result += dayId + "/" + todayItem.getQuotaDaySeconds();
			else
				// Mettre 0 est plus performant s'il n'y a pas de max pour la
				// journée
				result += dayId + "/0";

			// Puis juste après on ajoute les démarrage/durée qui ont lieu dans
			// la journée
			if (todayItem != null) {
				for (StartDuration startDuration : todayItem.getStartDurations()) {
					if (startDuration.getDuration() != 0) {
						// Pour un start là, on ajoute au dayId Ton/off
						result += "T" + startDuration.getStartHour() + ":" + startDuration.getStartMinute();
						result += "/" + startDuration.getDuration();
					}
				}
			}

			result += "|";
		}
		if (result.charAt(result.length() - 1) == '|')
			result = result.substring(0, (result.length() - 1));
		return result;
	}
}
