/*
 * Keeps the per-user Stats records in one list stored whole under the key "PDLPListStats" via
 * ArsNovaDatabase. Each static helper follows the same read-modify-write cycle: load the full
 * list, find the entry whose remoteUserId matches by a linear scan, change the list in memory,
 * then save it back. Changes to a loaded ListStats stay in memory until a save overload is called.
 */
package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.android.arsnova.utils.storage.ArsNovaDatabase;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListStats {
	public static final String TAG = "PDLPListStats";

	/**
	 * Appends without looking for an entry with the same remoteUserId, so repeated calls can store
	 * duplicates; save(Context, int, Stats) replaces instead.
	 */
	public static void addStatsToDb(Context context, Stats stats) {
		ListStats listStats;
		listStats = load(context);
		listStats.getStats().add(stats);
		save(listStats, context);
	}

	/**
	 * Only the first entry with a matching id is removed; when none matches, false is returned and
	 * nothing is written.
	 */
	public static boolean deleteStatsOnDb(Context context, int remoteUserId) {
		ListStats listStats;
		listStats = load(context);

		int i = 0, stop = -1;

		for (i = 0; i < listStats.size(); i++) {
			if (listStats.get(i).getRemoteUserId() == remoteUserId) {
				stop = i;
				break;
			}
		}

		if (stop != -1) {
			listStats.remove(stop);
			save(listStats, context);
			return true;
		} else
			return false;
	}

	public static Type getType() {
		return new TypeToken<ListStats>() {
		}.getType();
	}

	// Never returns null: an empty list is returned when nothing is stored
	public static ListStats load(Context context) {
		String filename = "PDLPListStats";
		Type collectionType = getType();
		ListStats listStats = new ListStats();
		listStats = (ListStats) ArsNovaDatabase.load(filename, collectionType, context);
		return listStats != null ? listStats : new ListStats();
	}

	public static Stats load(Context context, int remoteUserId) {
		String filename = "PDLPListStats";
		Type collectionType = getType();
		ListStats listStats = new ListStats();
		listStats = (ListStats) ArsNovaDatabase.load(filename, collectionType, context);
		// Unlike load(Context), this returns null both when nothing is stored and when no entry
		// has this id.
		if (listStats == null)
			return null;

		int i = 0, stop = -1;

		for (i = 0; i < listStats.size(); i++) {
			if (listStats.get(i).getRemoteUserId() == remoteUserId) {
				stop = i;
				break;
			}
		}

		if (stop != -1) {
			return listStats.get(stop);
		} else
			return null;
	}

	public static boolean save(Context context, int remoteUserId, Stats stats) {
		ListStats listStats = new ListStats();
		listStats = (ListStats) ArsNovaDatabase.load("PDLPListStats", getType(), context);
		if (listStats == null)
			listStats = new ListStats();

		int i = 0;

		for (i = 0; i < listStats.size(); i++) {
			if (listStats.get(i).getRemoteUserId() == remoteUserId) {
				listStats.getStats().set(i, stats);
				break;
			}
		}
		// A break leaves i at the replaced entry, below size(); only a full scan leaves i equal to
		// size(). For example, with three stored entries and no match, i reaches 3 and the new
		// stats are appended.
		if (i == listStats.size())
			listStats.getStats().add(stats);
		return save(listStats, context);
	}

	public static boolean save(ListStats listStats, Context context) {
		return ArsNovaDatabase.save("PDLPListStats", listStats, getType(), context);
	}

	@Expose
	protected List<Stats> stats;

	public ListStats() {
		this.stats = new ArrayList<Stats>();
	}

	public Stats get(int item) {
		return stats.get(item);
	}

	public List<Stats> getStats() {
		return stats;
	}

	public void remove(int item) {
		stats.remove(item);
	}

	public void setStats(List<Stats> stats) {
		this.stats = stats;
	}

	public int size() {
		return stats.size();
	}
}
