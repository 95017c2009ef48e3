package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Une Location correspond à un lieu où est allé 
 * l'enfant.
 *
 */
public class Location implements Comparable<Location>{

	/**
	 * Le timestamp de la localisation.
	 */
	@SerializedName("timestamp")
	protected long mTimestamp;

	/**
	 * La latitude de la localisation.
	 */
	@SerializedName("latitude")
	protected double mLatitude;

	/**
	 * La longitude de la localisation.
	 */
	@SerializedName("longitude")
	protected double mLongitude;

	/**
	 * La date de la localisation.
	 */
	@SerializedName("date")
	protected String mDate;

	/**
	 * L'adresse de la localisation.
	 */
	@SerializedName("address")
	protected String mAdress;

	public Location(long timestamp, double latitude, double longitude, String date, String adress) {
		super();
		this.mTimestamp = timestamp;
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.mDate = date;
		this.mAdress = adress;
	}

	/**
	 * Ajoute une géolocalisation à la liste des géolocalisations.
	 * @param currentLocationsList la liste des géolocalisations à laquelle on veut ajouter une géolocalisation
	 * @param location la géolocalisation à ajouter à la liste
	 * @return la nouvelle liste de géolocalisations même si cette liste est la liste vide
	 */
	public static List<Location> addLocation(List<Location> currentLocationsList, Location location) {
		// A null location returns the input untouched, which may itself be null.
		if (location == null) {
			return currentLocationsList;
		}
		// An empty input list is replaced as well, so the caller's empty list is not the one
		// returned.
		if (currentLocationsList == null || currentLocationsList.isEmpty()) {
			currentLocationsList = new ArrayList<Location>();
		}
		// compareTo orders by descending timestamp, so after sorting the newest entries come first
		// and the oldest sit at the tail.
		Collections.sort(currentLocationsList);
		// Drops the oldest entries until 49 remain, so the list holds at most 50 after the insert.
		// For example, 52 stored entries become 49, then 50.
		while (currentLocationsList.size() >= 50) {
			currentLocationsList.remove(currentLocationsList.size() - 1);
		}
		// The new location always goes first, whatever its own timestamp.
		currentLocationsList.add(0, location);

		return currentLocationsList;
	}

	/**
	 * Crée un {@link com.quavomex.android.lib.parentalcontrol.model.Location} à partir de JSON.
	 * @param json le json à transformer
	 * @return l'instance créée
	 */
	public static Location fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Location.class);
	}

	/**
	 * Charge une liste de {@link com.quavomex.android.lib.parentalcontrol.model.Location} au format JSON.
	 * @param json le json à transformer
	 * @return la liste des {@link com.quavomex.android.lib.parentalcontrol.model.Location}
	 */
	public static List<Location> loadListFromJson(String json) {
		Gson gson = new Gson();
		Type t = new TypeToken<List<Location>>() {
		}.getType();
		return gson.fromJson(json, t);
	}

	/**
	 * Sauve une liste de {@link com.quavomex.android.lib.parentalcontrol.model.Location} en String au format JSON.
	 * @param list la liste des {@link com.quavomex.android.lib.parentalcontrol.model.Location} à transformer
	 * @return la liste en json
	 */
	public static String saveListToJson(List<Location> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * Transforme une instance de {@link com.quavomex.android.lib.parentalcontrol.model.Location} en String au
	 * format JSON.
	 * @param location l'instance de {@link com.quavomex.android.lib.parentalcontrol.model.Location} à transformer
	 * @return le String au format JSON
	 */
	public static String toJson(Location location) {
		Gson gson = new Gson();
		return gson.toJson(location);
	}

	@Override
	public int compareTo(Location otherModel) {
		if (otherModel == null) {
			return -1;
		}
		// Positive when the other location is newer, which gives newest-first order. A null
		// argument sorts after this one.
		return otherModel.getTimestamp() > mTimestamp ? 1 : (otherModel.getTimestamp() < mTimestamp ? -1 : 0);
	}

	/**
	 * L'adresse de la localisation.
	 * @return l'adresse
	 */
	public String getAdress() {
		return mAdress;
	}

	/**
	 * La date de la localisation.
	 * @return la date
	 */
	public String getDate() {
		return mDate;
	}

	/**
	 * La latitude de la localisation.
	 * @return la latitude
	 */
	public double getLatitude() {
		return mLatitude;
	}

	/**
	 * La longitude de la localisation.
	 * @return la longitude
	 */
	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * Le timestamp de la localisation.
	 * @return le timestamp
	 */
	public long getTimestamp() {
		return mTimestamp;
	}

	/**
	 * Définit l'adresse de la localisation.
	 * @param adress l'adresse
	 */
	public void setAdress(String adress) {
		this.mAdress = adress;
	}

	/**
	 * Définit la date de la localisation.
	 * @param date la date
	 */
	public void setDate(String date) {
		this.mDate = date;
	}
}
