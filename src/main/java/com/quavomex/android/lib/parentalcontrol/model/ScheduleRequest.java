package com.quavomex.android.lib.parentalcontrol.model;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Une ScheduleRequest correspond à l'organisation des requêtes de 
 * disconnect ou de more time.
 *
 */

public class ScheduleRequest {

	/**
	 * Le code de la demande de schedule.
	 */
	@SerializedName("code")
	protected String mCode;

	/**
	 * Le timestamp de départ de la requête.
	 */
	@SerializedName("start")
	protected long mStartTimestamp;

	/**
	 * La durée de la requête.
	 */
	@SerializedName("duration")
	protected long mDurationInSeconds;

	/**
	 * Start is in seconds; the end of the request is start plus duration.
	 */
	public ScheduleRequest(String code, long startTimestamp, long durationInSeconds) {
		this.mCode = code;
		this.mStartTimestamp = startTimestamp;
		this.mDurationInSeconds = durationInSeconds;
	}

	/**
	 * Filtre une liste par les requêtes actives.
	 * @param scheduleList la liste de départ
	 * @param code le code de la demande à trouver
	 * @return une paire (Boolean, ScheduleRequest) ou ScheduleRequest correspond à la liste des demandes actives et
	 *         Boolean est vrai si le code renseigné correspond à une requête active
	 */
	private static Pair<Boolean, List<ScheduleRequest>> filterActive(List<ScheduleRequest> scheduleList, String code) {
		Boolean disconnectActive = false;
		// A null code returns the input list unfiltered, possibly null, with the flag false.
		if (code == null) {
			return new Pair<>(disconnectActive, scheduleList);
		}

		// A null or empty list is returned as is, with the flag false.
		if (scheduleList == null || scheduleList.isEmpty()) {
			return new Pair<>(disconnectActive, scheduleList);
		}

		// The result is a new list; the input list is not modified.
		List<ScheduleRequest> newList = new ArrayList<>();
		for (ScheduleRequest model : scheduleList) {
			// Keeps entries that are non-null, have a code and have not yet ended. For example,
			// start 1000 and duration 3600 stay active while the current second is below 4600. The
			// clock is read again for each entry.
			if (model != null && model.mCode != null
					&& (model.mStartTimestamp + model.mDurationInSeconds > Calendar.getInstance().getTimeInMillis() / 1000)) {
				newList.add(model);
				// The flag is set for any active entry with the requested code, not only
				// disconnect.
				if (model.mCode.equals(code)) {
					disconnectActive = true;
				}
			}
		}
		return new Pair<>(disconnectActive, newList);
	}

	/**
	 * Ajoute une demande de déconnexion à la liste des demandes courantes.
	 * @param scheduleList la liste à laquelle on veut ajouter la demande
	 * @param durationInInSeconds durée de la demande en secondes
	 * @return une paire (Boolean, ScheduleRequest) ou ScheduleRequest correspond à la liste avec la nouvelle demande
	 *         (peut être null) et Boolean est vrai si la liste a été modifée
	 */
	public static Pair<Boolean, List<ScheduleRequest>> addDisconnectRequest(List<ScheduleRequest> scheduleList,
	                                                                        long durationInInSeconds) {
		// Defaults to replacing an existing disconnect request.
		return addDisconnectRequest(scheduleList, durationInInSeconds, true);
	}

	/**
	 * Ajoute une demande de déconnexion à la liste des demandes courantes. Cette méthode permet de contrôler si on
	 * peut ajouter la demande même si une autre est déjà existante avec le même code
	 * @param scheduleList la liste à laquelle on veut ajouter la demande
	 * @param durationInInSeconds durée de la demande en secondes
	 * @param cancelCurrentRequest si true, l'ancienne demande de déconnexion est supprimée, si false, la méthode
	 *                             renvoie la liste inchangée
	 * @return une paire (Boolean, ScheduleRequest) ou ScheduleRequest correspond à la liste avec la nouvelle demande
	 *         (peut être null) et Boolean est vrai si la liste a été modifée
	 */
	public static Pair<Boolean, List<ScheduleRequest>> addDisconnectRequest(List<ScheduleRequest> scheduleList,
	                                                                        long durationInInSeconds,
	                                                                        boolean cancelCurrentRequest) {
		// The new request starts now, in seconds, and uses the code "disconnect".
		Pair<Boolean, List<ScheduleRequest>> firstState = addRequest(scheduleList,
				new ScheduleRequest("disconnect", Calendar.getInstance().getTimeInMillis() / 1000, durationInInSeconds),
				cancelCurrentRequest);
		// A disconnect that was added also removes one pending more_time entry. The pair reports a
		// change even when no more_time entry existed.
		if (firstState.first) {
			Pair<Boolean, List<ScheduleRequest>> removeMoreTimeState = removeMoreTime(firstState.second);
			return new Pair<>(true, removeMoreTimeState.second);
		}
		return firstState;
	}

	/**
	 * Ajoute une demande de rajout de temps à la liste des demandes courantes.
	 * @param scheduleList la liste à laquelle on veut ajouter la demande
	 * @param durationInInSeconds durée de la demande en secondes
	 * @return une paire (Boolean, ScheduleRequest) ou RequestList correspond à la liste avec la nouvelle demande
	 *         (peut être null) et Boolean est vrai si la liste a été modifée
	 */
	public static Pair<Boolean, List<ScheduleRequest>> addMoreTimeRequest(List<ScheduleRequest> scheduleList,
	                                                                      long durationInInSeconds) {
		// Defaults to replacing an existing more_time request.
		return addMoreTimeRequest(scheduleList, durationInInSeconds, true);
	}

	/**
	 * Ajoute une demande de rajout de temps à la liste des demandes courantes.
	 * @param scheduleList la liste à laquelle on veut ajouter la demande
	 * @param durationInInSeconds durée de la demande en secondes
	 * @param cancelCurrentRequest si true, l'ancienne demande de rajout de temps est supprimée, si false, la méthode
	 *                             renvoie la liste inchangée
	 * @return une paire (Boolean, ScheduleRequest) ou RequestList correspond à la liste avec la nouvelle demande
	 *         (peut être null) et Boolean est vrai si la liste a été modifée
	 */
	public static Pair<Boolean, List<ScheduleRequest>> addMoreTimeRequest(List<ScheduleRequest> scheduleList,
	                                                                      long durationInInSeconds,
	                                                                      boolean cancelCurrentRequest) {
		// The new request starts now, in seconds, and uses the code "more_time".
		Pair<Boolean, List<ScheduleRequest>> firstState = addRequest(scheduleList,
				new ScheduleRequest("more_time", Calendar.getInstance().getTimeInMillis() / 1000, durationInInSeconds),
				cancelCurrentRequest);
		// A more_time that was added also removes one pending disconnect entry. The pair reports a
		// change even when no disconnect entry existed.
		if (firstState.first) {
			Pair<Boolean, List<ScheduleRequest>> removeDisconnectState = removeDisconnect(firstState.second);
			return new Pair<>(true, removeDisconnectState.second);
		}
		return firstState;
	}

	/**
	 * Ajoute la demande demandée à la liste demandée.
	 * @param scheduleList la liste à laquelle on veut ajouter la demande
	 * @param model la demande à ajouter à la liste
	 * @param cancelCurrentRequest si true, l'ancienne demande (si déjà existante dans la liste) est supprimée, si false,
	 *                             la méthode renvoie la liste inchangée
	 * @return une paire (Boolean, ScheduleRequest) ou RequestList correspond à la liste avec la nouvelle demande (peut
	 * être null) et Boolean est vrai si la liste a été modifée
	 */
	public static Pair<Boolean, List<ScheduleRequest>> addRequest(List<ScheduleRequest> scheduleList,
	                                                              ScheduleRequest model, boolean cancelCurrentRequest) {
		Boolean changed = false;
		// A null request returns the input list unchanged, possibly null.
		if (model == null) {
			return new Pair<>(changed, scheduleList);
		}
		// A null list is replaced, so callers must keep the list returned in the pair.
		if (scheduleList == null) {
			scheduleList = new ArrayList<>();
		}
		// contains and indexOf match on code alone, since equals compares only the code.
		if (scheduleList.contains(model)) {
			if (!cancelCurrentRequest) {
				return new Pair<>(changed, scheduleList);
			}
			// indexOf finds the first entry with this code.
			int index = scheduleList.indexOf(model);
			if (index >= 0 && index < scheduleList.size()) {
				ScheduleRequest request = scheduleList.get(index);
				if (request != null &&
						request.mStartTimestamp + request.mDurationInSeconds < model.mStartTimestamp + model.mDurationInSeconds) {
					scheduleList.remove(request);
				} else {
					return new Pair<>(changed, scheduleList);
				}
			}
		}
		// The new request is appended in every path that reaches here, so the flag is always true.
		scheduleList.add(model);
		changed = true;
		return new Pair<>(changed, scheduleList);
	}

	/**
	 * Crée un {@link com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest} à partir de JSON.
	 * @param json le json à transformer
	 * @return l'instance créée
	 */
	public static ScheduleRequest fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, ScheduleRequest.class);
	}

	/**
	 * Filtre s'il y a une déconnexion qui est active.
	 * @param scheduleList la liste des requêtes
	 * @return une paire (Boolean, ScheduleRequest) ou ScheduleRequest correspond à la liste des demandes actives et
	 *         Boolean est vrai si il y a une déconnexion active
	 */
	public static Pair<Boolean, List<ScheduleRequest>> isDisconnected(List<ScheduleRequest> scheduleList) {
		// Also drops expired entries; callers can store the returned list to prune them.
		return filterActive(scheduleList, "disconnect");
	}

	/**
	 * Filtre s'il y a une heure de plus qui est active.
	 * @param scheduleList la liste des requêtes
	 * @return une paire (Boolean, ScheduleRequest) ou ScheduleRequest correspond à la liste des demandes actives et
	 *         Boolean est vrai si il y a une heure de plus qui est active
	 */
	public static Pair<Boolean, List<ScheduleRequest>> isOneHour(List<ScheduleRequest> scheduleList) {
		// Uses the "more_time" code, the same one addMoreTimeRequest writes.
		return filterActive(scheduleList, "more_time");
	}

	/**
	 * Charge une liste de {@link com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest} au format JSON.
	 * @param json le json à transformer
	 * @return la liste des {@link com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest}
	 */
	public static List<ScheduleRequest> loadListFromJson(String json) {
		Gson gson = new Gson();
		// The TypeToken keeps the element type so Gson builds ScheduleRequest objects.
		Type t = new TypeToken<List<ScheduleRequest>>() {
		}.getType();
		return gson.fromJson(json, t);
	}

	/**
	 * Enlève une demande de déconnexion à la liste des demandes courantes.
	 * @param scheduleList la liste à laquelle on veut enlever la demande de déconnexion
	 * @return une paire (Boolean, ScheduleRequest) ou ScheduleRequest correspond à la liste avec la nouvelle demande
	 *         (peut être null) et Boolean est vrai si la liste a été modifée
	 */
	public static Pair<Boolean, List<ScheduleRequest>> removeDisconnect(List<ScheduleRequest> scheduleList) {
		return removeRequest(scheduleList, "disconnect");
	}

	/**
	 * Enlève une demande de rajout de temps à la liste des demandes courantes.
	 * @param scheduleList la liste à laquelle on veut enlever la demande de rajout de temps
	 * @return une paire (Boolean, ScheduleRequest) ou RequestList correspond à la liste avec la nouvelle demande
	 *         (peut être null) et Boolean est vrai si la liste a été modifée
	 */
	public static Pair<Boolean, List<ScheduleRequest>> removeMoreTime(List<ScheduleRequest> scheduleList) {
		return removeRequest(scheduleList, "more_time");
	}

	/**
	 * Enlève une demande à la liste des demandes courantes.
	 * @param scheduleList la liste à laquelle on veut enlever la demande
	 * @param type le type de demande à enlever
	 * @return une paire (Boolean, ScheduleRequest) ou RequestList correspond à la liste avec la nouvelle demande
	 *         (peut être null) et Boolean est vrai si la liste a été modifée
	 */
	public static Pair<Boolean, List<ScheduleRequest>> removeRequest(List<ScheduleRequest> scheduleList, String type) {
		// A null type or a null or empty list returns the input with the flag false.
		if (type == null) {
			return new Pair<>(false, scheduleList);
		}
		if (scheduleList == null || scheduleList.isEmpty()) {
			return new Pair<>(false, scheduleList);
		}
		// The probe matches on code only, because equals ignores start and duration. List.remove
		// deletes just the first entry with that code.
		boolean changed = scheduleList.remove(new ScheduleRequest(type, 0, 0));
		return new Pair<>(changed, scheduleList);
	}

	/**
	 * Sauve une liste de {@link com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest} en String au format JSON.
	 * @param list la liste des {@link com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest} à transformer
	 * @return la liste en json
	 */
	public static String saveListToJson(List<ScheduleRequest> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * Transforme une instance de {@link com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest} en String au
	 * format JSON.
	 * @param model l'instance de {@link com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest} à transformer
	 * @return le String au format JSON
	 */
	public static String toJson(ScheduleRequest model) {
		Gson gson = new Gson();
		return gson.toJson(model);
	}

	/**
	 * Requests are equal when their codes match; start and duration are ignored. A null code on
	 * either side never matches.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		try {
			ScheduleRequest model = (ScheduleRequest) o;
			String name = model.mCode;
			return name != null && mCode != null && mCode.equals(name);
		} catch (ClassCastException e) {
			return false;
		}
	}

}
