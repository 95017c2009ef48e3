package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Une RequestedApp correspond à une application que l'enfant veut 
 * installer.
 *
 */

public class RequestedApp {

	/**
	 * Le package de l'application.
	 */
	@SerializedName("package")
	protected String mPackageName;

	/**
	 * Le nom de l'application.
	 */
	@SerializedName("name")
	protected String mName;

	public RequestedApp(String pckgName, String name) {
		super();
		this.mPackageName = pckgName;
		this.mName = name;
	}

	/**
	 * Crée un {@link com.quavomex.android.lib.parentalcontrol.model.RequestedApp} à partir de JSON.
	 * @param json le json à transformer
	 * @return l'instance créée
	 */
	public static RequestedApp fromJson(String json) {
		// Reads the JSON keys "package" and "name".
		Gson gson = new Gson();
		return gson.fromJson(json, RequestedApp.class);
	}

	/**
	 * Charge une liste de {@link com.quavomex.android.lib.parentalcontrol.model.RequestedApp} au format JSON.
	 * @param json le json à transformer
	 * @return la liste des {@link com.quavomex.android.lib.parentalcontrol.model.RequestedApp}
	 */
	public static List<RequestedApp> loadListFromJson(String json) {
		Gson gson = new Gson();
		// The TypeToken keeps the element type so Gson builds RequestedApp objects.
		Type t = new TypeToken<List<RequestedApp>>() {
		}.getType();
		return gson.fromJson(json, t);
	}

	/**
	 * Sauve une liste de {@link com.quavomex.android.lib.parentalcontrol.model.RequestedApp} en String au format JSON.
	 * @param list la liste des {@link com.quavomex.android.lib.parentalcontrol.model.RequestedApp} à transformer
	 * @return la liste en json
	 */
	public static String saveListToJson(List<RequestedApp> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * Transforme une instance de {@link com.quavomex.android.lib.parentalcontrol.model.RequestedApp} en String au
	 * format JSON.
	 * @param requestedApp l'instance de {@link com.quavomex.android.lib.parentalcontrol.model.RequestedApp} à transformer
	 * @return le String au format JSON
	 */
	public static String toJson(RequestedApp requestedApp) {
		Gson gson = new Gson();
		return gson.toJson(requestedApp);
	}

	/**
	 * Equality uses only the package name; the display name is ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		try {
			RequestedApp model = (RequestedApp) o;
			String name = model.mPackageName;
			// A null package name on either side never matches, so such an entry is never found by
			// contains or indexOf.
			return name != null && mPackageName != null && mPackageName.equals(name);
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * Le nom de l'application.
	 * @return le nom de l'application
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Le package de l'application.
	 * @return le package
	 */
	public String getPackageName() {
		return mPackageName;
	}

}
