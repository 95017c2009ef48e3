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
 * Une Request correspond à une demande envoyée à l'enfant.
 *
 */

public class Request {

	/**
	 * Code used by requestLocation; equality between requests rests only on this code.
	 */
	public static final String CODE_LOCATION = "location";

	/**
	 * Le code de la demande.
	 */
	@SerializedName("code")
	protected String mCode;

	/**
	 * Le timestamp de la demande.
	 */
	@SerializedName("times")
	protected long mTimestamp;

	public Request(String code, long timestamp) {
		super();
		this.mCode = code;
		this.mTimestamp = timestamp;
	}

	/**
	 * Ajoute une demande dans la liste demandée.
	 * @param currentRequestList la liste des demandes à laquelle on veut ajouter la demande
	 * @param request la demande à ajouter à la liste
	 * @return une paire (Boolean, Request) ou Request est la nouvelle liste et Boolean est vrai si la liste
	 * a changée
	 */
	public static Pair<Boolean, List<Request>> addRequest(List<Request> currentRequestList, Request request) {
		Boolean changed = false;
		// A request without a code is rejected, and the input list is returned as is, possibly
		// null.
		if (request == null || request.mCode == null) {
			return new Pair<>(changed, currentRequestList);
		}
		// A null list is replaced by a new one, so callers must keep the list returned in the
		// pair.
		if (currentRequestList == null) {
			currentRequestList = new ArrayList<>();
		}
		// contains relies on equals, which compares only the code. A second request with the same
		// code is dropped, and the earlier timestamp stays.
		if (currentRequestList.contains(request)) {
			return new Pair<>(changed, currentRequestList);
		}
		currentRequestList.add(request);
		changed = true;
		return new Pair<>(changed, currentRequestList);
	}

	/**
	 * Crée un {@link com.quavomex.android.lib.parentalcontrol.model.Request} à partir de JSON.
	 * @param json le json à transformer
	 * @return l'instance créée
	 */
	public static Request fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Request.class);
	}

	/**
	 * Charge une liste de {@link com.quavomex.android.lib.parentalcontrol.model.Request} au format JSON.
	 * @param json le json à transformer
	 * @return la liste des {@link com.quavomex.android.lib.parentalcontrol.model.Request}
	 */
	public static List<Request> loadListFromJson(String json) {
		Gson gson = new Gson();
		Type t = new TypeToken<List<Request>>() {
		}.getType();
		return gson.fromJson(json, t);
	}

	/**
	 * Ajoute une demande de géolocalisation à la liste des requêtes.
	 * @param currentRequestList la liste des requêtes à laquelle on veut ajouter une demande
	 * @return une paire (Boolean, Request) ou Request est la nouvelle liste et Boolean est vrai si la liste
	 * a changée
	 */
	public static Pair<Boolean, List<Request>> requestLocation(List<Request> currentRequestList) {
		// The timestamp is in seconds: milliseconds divided by 1000, so 5123 ms gives 5.
		Request request = new Request(CODE_LOCATION, Calendar.getInstance().getTimeInMillis() / 1000);
		return addRequest(currentRequestList, request);
	}

	/**
	 * Sauve une liste de {@link com.quavomex.android.lib.parentalcontrol.model.Request} en String au format JSON.
	 * @param list la liste des {@link com.quavomex.android.lib.parentalcontrol.model.Request} à transformer
	 * @return la liste en json
	 */
	public static String saveListToJson(List<Request> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * Transforme une instance de {@link com.quavomex.android.lib.parentalcontrol.model.Request} en String au
	 * format JSON.
	 * @param request l'instance de {@link com.quavomex.android.lib.parentalcontrol.model.Request} à transformer
	 * @return le String au format JSON
	 */
	public static String toJson(Request request) {
		Gson gson = new Gson();
		return gson.toJson(request);
	}

	/**
	 * Requests are equal when their codes match; timestamps are ignored. A null code on either
	 * side never matches.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		try {
			Request model = (Request) o;
			String name = model.mCode;
			return name != null && mCode != null && mCode.equals(name);
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * Le code de la demande.
	 * @return le code
	 */
	public String getCode() {
		return mCode;
	}

	/**
	 * Le timestamp de la demande.
	 * @return le timestamp
	 */
	public long getTimestamp() {
		return mTimestamp;
	}
}
