package com.quavomex.android.lib.parentalcontrol.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Une InstalledApp correspond à une application installée sur 
 * l'enfant.
 *
 */
public class InstalledApp {

	/**
	 * Le nom du paquet de l'application.
	 */
	@SerializedName("package_name")
	@NonNull
	public String mPackageName;

	/**
	 * Le nom de l'application.
	 */
	@SerializedName("app_name")
	public String mAppName;

	/**
	 * Le code de la version de l'application.
	 */
	@SerializedName("version_code")
	public long mCodeVersion;

	/**
	 * Le nom de la version de l'application.
	 */
	@SerializedName("version_name")
	public String mNameVersion;

	public InstalledApp(@NonNull String packageName, String appName, long codeVersion, String nameVersion) {
		super();
		this.mPackageName = packageName;
		this.mAppName = appName;
		this.mCodeVersion = codeVersion;
		this.mNameVersion = nameVersion;
	}

	/**
	 * Crée un {@link com.quavomex.android.lib.parentalcontrol.model.InstalledApp} à partir de JSON.
	 * @param json le json à transformer
	 * @return l'instance créée
	 */
	public static InstalledApp fromJson(String json) {
		// Keys are the snake_case names from @SerializedName, such as package_name. Gson does not
		// enforce @NonNull, so a missing key leaves mPackageName null.
		Gson gson = new Gson();
		return gson.fromJson(json, InstalledApp.class);
	}

	/**
	 * Charge une liste de {@link com.quavomex.android.lib.parentalcontrol.model.InstalledApp} au format JSON.
	 * @param json le json à transformer
	 * @return la liste des {@link com.quavomex.android.lib.parentalcontrol.model.InstalledApp}
	 */
	public static List<InstalledApp> loadListFromJson(String json) {
		Gson gson = new Gson();
		// The TypeToken keeps the element type so Gson builds InstalledApp objects and not maps.
		Type t = new TypeToken<List<InstalledApp>>() {
		}.getType();
		return gson.fromJson(json, t);
	}

	/**
	 * Sauve une liste de {@link com.quavomex.android.lib.parentalcontrol.model.InstalledApp} en String au format JSON.
	 * @param list la liste des {@link com.quavomex.android.lib.parentalcontrol.model.InstalledApp} à transformer
	 * @return la liste en json
	 */
	public static String saveListToJson(List<InstalledApp> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * Transforme une instance de {@link com.quavomex.android.lib.parentalcontrol.model.InstalledApp} en String au
	 * format JSON.
	 * @param app l'instance de {@link com.quavomex.android.lib.parentalcontrol.model.InstalledApp} à transformer
	 * @return le String au format JSON
	 */
	public static String toJson(InstalledApp app) {
		Gson gson = new Gson();
		return gson.toJson(app);
	}

	/**
	 * Equality uses only the package name; app name and version are ignored. Two entries for the
	 * same package with different versions are therefore equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// An argument of another type fails the cast and counts as not equal.
		try {
			InstalledApp model = (InstalledApp) o;
			String name = model.getPackageName();
			// A null package name on the other side never matches.
			return name != null && name.equals(this.mPackageName);
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * Le code de la version de l'application.
	 * @return le code de la version
	 */
	public long getCodeVersion() {
		return mCodeVersion;
	}

	/**
	 * Le nom de la version de l'application.
	 * @return le nom de la version
	 */
	public String getNameVersion() {
		return mNameVersion;
	}

	/**
	 * Le nom du package.
	 * @return le nom du package
	 */
	public String getPackageName() {
		return mPackageName;
	}

	/**
	 * Hashes only the package name to stay consistent with equals. A null package name throws a
	 * NullPointerException here.
	 */
	@Override
	public int hashCode() {
		return mPackageName.hashCode();
	}

	/**
	 * Définit le code de la version de l'application.
	 * @param codeVersion le code de la version
	 */
	public void setCodeVersion(long codeVersion) {
		this.mCodeVersion = codeVersion;
	}

	/**
	 * Définit le nom de la version de l'application.
	 * @param nameVersion le nom de la version
	 */
	public void setNameVersion(String nameVersion) {
		this.mNameVersion = nameVersion;
	}

	/**
	 * Définit le nom du package de l'application.
	 * @param pckgeName le nom du package
	 */
	public void setPackageName(String pckgeName) {
		// This changes both equality and hash. Changing it while the instance sits in a hash-based
		// collection leaves it filed under the old hash.
		this.mPackageName = pckgeName;
	}
}
