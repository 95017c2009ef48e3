/*
 * Models a video category as a display name and a search keyword, plus a thumbnail URL filled in
 * at run time. Gson maps the JSON keys title and search to the name and keyword. Through the
 * @Expose-only Gson built here, toJson and fromJson leave the thumbnail out. A built-in list
 * chosen by device language can stand in for the remote list. Both that list and the remote list
 * loaded by CategoryHelper end with one special entry whose name and keyword are null.
 */
package com.evberel.android.app.videoplayer.model;

import com.android.arsnova.utils.model.PdlpModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Category extends PdlpModel {

	@Expose @SerializedName("title")
	protected String mName;
	
	@Expose @SerializedName("search")
	protected String mKeyword;

	protected String mThumbnailUrl;

	public Category(String name, String keyword) {
		mName = name;
		mKeyword = keyword;
	}

	/**
	 * The anonymous TypeToken subclass keeps the generic element type, so Gson builds Category
	 * objects rather than plain maps.
	 */
	private static Type categoryListType() {
		return new TypeToken<List<Category>>(){}.getType();
	}

	private static Gson createGson() {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	}

	public static List<Category> fromJson(String jsonString) {
		Gson gson = createGson();
		return gson.fromJson(jsonString, categoryListType());
	}

	public static List<Category> getFakeCategories() {
		List<Category> l = new LinkedList<Category>();

		// getDisplayLanguage names the language in the default locale's own language, so a French
		// default locale gives "français" and selects the French list. Every other language gets
		// the English list.
		if(Locale.getDefault().getDisplayLanguage().equals("français")) {
			l.add(new Category("Totally Spies", "totally spies episode saison"));
			l.add(new Category("Tom-Tom et Nana", "tom tom et nana"));
			l.add(new Category("Violetta", "violetta episode complet francais"));
			l.add(new Category("My Little Pony", "my little pony francais saison 1"));
			l.add(new Category("Docteur la peluche", "docteur la peluche francais"));
			l.add(new Category("Les lapins crétins", "lapin crétin dessin animé"));
			l.add(new Category("Monster High", "monster high dessin animé en français"));
			l.add(new Category("Pokemon", "pokemon francais saison 1"));
			l.add(new Category("Peppa pig", "peppa pig francais episodes"));
			l.add(new Category("Patte Patrouille", "patte patrouille dessin animé en francais"));
			l.add(new Category("Bip bip et Coyote", "bip bip coyote dessin animé"));
			l.add(new Category("Le petit Nicolas", "le petit nicolas dessin animé"));
			l.add(new Category("Dora l'exploratrice", "dora l'exploratrice en francais dessin animé"));
			l.add(new Category("Thomas le petit train", "thomas le petit train en français dessin animé"));
			l.add(new Category("Tchoupi et doudou", "tchoupi et doudou en francais"));
			l.add(new Category("L'âne Trotro", "l'ane trotro dessin animé"));
			l.add(new Category("Teletubbies", "teletubbies francais complet"));
			l.add(new Category("Schtroumpfs", "Schtroumpfs dessin animé en francais"));
			l.add(new Category("Barbapapa", "barbapapa en français"));
			l.add(new Category("La maison de Mickey", "la maison de mickey episode entier francais"));
			l.add(new Category("Octaunauts", "octonauts episodes entier en francais"));
			l.add(new Category("Sam le Pompier", "sam le pompier version francaise dessin animé"));
			l.add(new Category("Robocar Poli", "robocar poli francais dessin animé"));
			l.add(new Category("Littlest Petshop", "littlest petshop français dessin animé"));
			l.add(new Category("Bugs Bunny", "bugs bunny en francais dessin animé"));
			l.add(new Category("Tom et Jerry", "tom et jerry en francais dessin animé"));
		} else {
			l.add(new Category("My Little Pony", "my little pony english full episodes"));
			l.add(new Category("Violetta", "violetta full episodes english"));
			l.add(new Category("Monster High", "Monster High english full episodes"));
			l.add(new Category("Pokemon", "pokemon english full episodes season 1"));
			l.add(new Category("Peppa Pig", "peppa pig english episodes"));
			l.add(new Category("Paw Patrol", "paw patrol english episodes"));
			l.add(new Category("Robocar Poli", "robocar poli english version"));
			l.add(new Category("Road Runner", "road runner cartoons full episodes"));
			l.add(new Category("The Smurfs", "smurfs episodes full english"));
			l.add(new Category("Dora the explorer", "dora the explorer full episodes english"));
			l.add(new Category("The Bugs Bunny Show", "The Bugs Bunny Show full episodes"));
			l.add(new Category("Tom and Jerry", "Tom and Jerry full episodes"));
			l.add(new Category("The Woodentops", "The Woodentops full episodes"));
			l.add(new Category("Postman Pat", "Postman Pat full episodes"));
			l.add(new Category("Bob the builder", "Bob the builder full episodes"));
			l.add(new Category("Littlest Petshop", "Littlest Petshop full episodes full episodes"));
			l.add(new Category("Cars", "cars english full episodes disney"));
			l.add(new Category("Mickey Mouse", "mickey mouse clubhouse full episodes"));
			l.add(new Category("Sam the fireman", "sam the fireman full episodes english"));
		}

		// This trailing entry with a null name and keyword is the one isSpecialCategory reports as
		// true, so the French list ends with 27 entries and the English one with 20.
		l.add(new Category(null, null));

		return l;
	}


	public String getKeyword() {
		return mKeyword;
	}

	public String getName() {
		return mName;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	/**
	 * True only when both fields are null; a category with just one of them null is not special.
	 */
	public boolean isSpecialCategory() {
		return (null == mKeyword && null == mName);
	}

	public void setThumbnailUrl(String mThumbnailUrl) {
		this.mThumbnailUrl = mThumbnailUrl;
	}

	/**
	 * Writes only the exposed fields, under the names title and search, so a list read back
	 * through fromJson has no thumbnails.
	 */
	public static String toJson(List<Category> cl) {
		Gson gson = createGson();
		return gson.toJson(cl, categoryListType());
	}
}
