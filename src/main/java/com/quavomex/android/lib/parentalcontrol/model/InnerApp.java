package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Un InnerApp correspond à une application utilisée
 * dans l'enfant.
 *
 */
public class InnerApp {

	/**
	 * Le nom de l'application.
	 */
	private final String name;

	/**
	 * Le nom de l'activité.
	 */
	private final String className;

	/**
	 * Le nom du package qui contient l'activité.
	 */
	private final String fakePackageName;

	/**
	 * L'id de l'icône de l'application.
	 */
	private final int icon;

	/**
	 * Only the name, class name, package name and icon are kept on the instance.
	 */
	public InnerApp(String name, String fakeAppName, String className, String fakePackageName, int icon) {
		super();
		this.name = name;
		this.className = className;
		this.fakePackageName = fakePackageName;
		this.icon = icon;
	}

	/**
	 * Charge une liste de {@link com.quavomex.android.lib.parentalcontrol.model.InnerApp} au format JSON.
	 * @param json le json à transformer
	 * @return la liste des {@link com.quavomex.android.lib.parentalcontrol.model.InnerApp}
	 */
	public static List<InnerApp> loadListFromJson(String json) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type at runtime. With a raw
		// List type Gson would build maps instead of InnerApp objects.
		Type t = new TypeToken<List<InnerApp>>() {}.getType();
		// Gson returns null for null or empty input, so callers may get null rather than an empty
		// list.
		List<InnerApp> list = gson.fromJson(json, t);
		return list;
	}

	/**
	 * Sauve une liste de {@link com.quavomex.android.lib.parentalcontrol.model.InnerApp} en String au format JSON.
	 * @param list la liste des {@link com.quavomex.android.lib.parentalcontrol.model.InnerApp} à transformer
	 * @return la liste en json
	 */
	public static String saveListToJson(List<InnerApp> list) {
		// This class has no @SerializedName, so JSON keys are the Java field names. Renaming a
		// field changes the stored format.
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * Le nom de l'activité.
	 * @return le nom de l'activité
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Le nom du package qui contient l'activité.
	 * @return le nom du package
	 */
	public String getFakePackageName() {
		return fakePackageName;
	}

	/**
	 * L'id de l'icône de l'application.
	 * @return l'id de l'icône
	 */
	public int getIcon() { return icon; }

	/**
	 * Le nom de l'application.
	 * @return le nom
	 */
	public String getName() {
		return name;
	}
}
