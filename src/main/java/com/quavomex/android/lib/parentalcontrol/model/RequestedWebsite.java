package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Un RequestedWebsite correspond à un site que l'enfant 
 * souhaite visiter.
 *
 */

public class RequestedWebsite {

	/**
	 * Le host du site.
	 */
	@SerializedName("host")
	protected String mHost;

	public RequestedWebsite(String host) {
		super();
		this.mHost = host;
	}

	/**
	 * Crée un {@link com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite} à partir de JSON.
	 * @param json le json à transformer
	 * @return l'instance créée
	 */
	public static RequestedWebsite fromJson(String json) {
		// Reads the JSON key "host".
		Gson gson = new Gson();
		return gson.fromJson(json, RequestedWebsite.class);
	}

	/**
	 * Charge une liste de {@link com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite} au format JSON.
	 * @param json le json à transformer
	 * @return la liste des {@link com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite}
	 */
	public static List<RequestedWebsite> loadListFromJson(String json) {
		Gson gson = new Gson();
		// The TypeToken keeps the element type so Gson builds RequestedWebsite objects.
		Type t = new TypeToken<List<RequestedWebsite>>() {
		}.getType();
		return gson.fromJson(json, t);
	}

	/**
	 * Sauve une liste de {@link com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite} en String au format JSON.
	 * @param list la liste des {@link com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite} à transformer
	 * @return la liste en json
	 */
	public static String saveListToJson(List<RequestedWebsite> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * Transforme une instance de {@link com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite} en String au
	 * format JSON.
	 * @param requestedWebsite l'instance de {@link com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite} à transformer
	 * @return le String au format JSON
	 */
	public static String toJson(RequestedWebsite requestedWebsite) {
		Gson gson = new Gson();
		return gson.toJson(requestedWebsite);
	}

	/**
	 * Hosts are compared as exact strings, so case differences make two websites unequal. A null
	 * host on either side never matches.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		try {
			RequestedWebsite model = (RequestedWebsite) o;
			String name = model.mHost;
			return name != null && mHost != null && mHost.equals(name);
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * Le host du site.
	 * @return le host du site
	 */
	public String getHost() {
		return mHost;
	}

}
