/*
 * Holds a display name and a dial string for an emergency service and builds per-locale lists of
 * them. getEmergencyNumbersOfMyCountry picks the numbers from the configuration locale,
 * getEmergencyContactsOfMyCountry turns them into Contact objects, and isEmergency tests a dialed
 * number against those merged with the parental control priority list loaded for the session's
 * user. getNumberFromString maps a display name back to its number; a display name is a localized
 * string followed by the number and ")".
 */
package com.evberel.android.app.utils;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;

import java.util.ArrayList;
import java.util.List;

public final class EmergencyNumber {

	public static final String TAG = "Models_E_N";

	public static final String USA = "911";
	public static final String CANADA = "911";
	public static final String EUROPA = "112";
	public static final String LIBAN_POLICE = "112";
	public static final String FRANCE_POLICE = "17";
	public static final String FRANCE_AMBULANCE = "15";
	public static final String FRANCE_FIRE = "18";
	public static final String SAMU_SOCIAL = "115";
	public static final String ENFANCE_MALTRAITEE = "119";
	public static final String ENFANCE_DISPARUE = "116000";
	public static final String LIBAN_FIRE = "125";
	public static final String HANDICAP_AUDITIF = "114";
	public static final String SWITZERLAND_POLICE = "117";
	public static final String SWITZERLAND_FIRE = "118";
	public static final String SWITZERLAND_AMBULANCE = "144";

	/**
	 * The name is a resource string followed directly by the number and ")", such as the europa
	 * label plus "112)". getNumberFromString matches only this exact form.
	 */
	private String name;
	private String number;

	public EmergencyNumber(String aName, String aNumber) {
		this.name = aName;
		this.number = aNumber;
	}

	/**
	 * get emergency contacts depending of the country of the user
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Contact> getEmergencyContactsOfMyCountry(Context context) {

		ArrayList<EmergencyNumber> emergencyNumbers = getEmergencyNumbersOfMyCountry(context);
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		for (EmergencyNumber e : emergencyNumbers) {
			// Each entry becomes a Contact with the number first and the name second, and both
			// boolean flags are true for every emergency entry.
			contacts.add(new Contact(e.getNumber(), e.getName(), true, true));
		}

		return contacts;
	}

	/**
	 * get emergency numbers depending of the country of the user
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<EmergencyNumber> getEmergencyNumbersOfMyCountry(Context context) {

		// Matching uses Locale.toString, so only exact language_COUNTRY strings such as "fr_FR"
		// reach a specific branch. A locale with a variant, or one without a country such as "fr",
		// falls to the final else.
		String localeString = context.getResources().getConfiguration().locale.toString();

		ArrayList<EmergencyNumber> numbers = new ArrayList<EmergencyNumber>();
		// Every branch sets defaultNumber and it is appended last, so the list always ends with it
		// and is never empty. For example, fr_FR yields seven entries ending with the 116000 one,
		// the Swiss locales yield four, and en_GB yields one.
		EmergencyNumber defaultNumber = null;

		if (localeString.equalsIgnoreCase("fr_FR")) {
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + "112)", "112"));
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_ambulance) + "15)", "15"));
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_fire) + "18)", "18"));
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_police) + "17)", "17"));
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_samu_social) + "115)", "115"));
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_enfance_maltraitee) + "119)", "119"));
			defaultNumber = new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_enfance_disparue) + "116000)", "116000");

		} else if (localeString.equalsIgnoreCase("de_CH") || localeString.equalsIgnoreCase("fr_CH") || localeString.equalsIgnoreCase("it_CH")) {
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + "112)", "112"));
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_swiss_ambulance) + "144)", "144"));
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_swiss_fire) + "118)", "118"));
			defaultNumber = new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_swiss_police) + "117)", "117");

		} else if (localeString.equalsIgnoreCase("en_GB")) {
			defaultNumber = new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + "112)", "112");

		}

		else if (localeString.equalsIgnoreCase("en_US")) {
			defaultNumber = new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_usa) + "911)", "911");

		} else if (localeString.equalsIgnoreCase("fr_CA") || localeString.equalsIgnoreCase("en_CA")) {
			defaultNumber = new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_usa_bis) + "911)", "911");

		} else if (localeString.equalsIgnoreCase("de_DE")) {
			defaultNumber = new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + "112)", "112");

		} else if (localeString.equalsIgnoreCase("lb_LB") || localeString.equalsIgnoreCase("ar_LB") || localeString.equalsIgnoreCase("en_LB")) {
			// The Lebanese police entry reuses the emergency_numbers_police label with 112, so its
			// name differs from the French police entry only in the number suffix.
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_police) + "112)", "112"));
			defaultNumber = new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_fire) + "125)", "125");
		} else {

			// Any unmatched locale gets both the 112 and the 911 entries.
			numbers.add(new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + "112)", "112"));
			defaultNumber = new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_usa_bis) + "911)", "911");
		}

		numbers.add(defaultNumber);

		return numbers;
	}

	/**
	 * Checks run in order and the first equal name wins. Names are compared case-sensitively
	 * against strings loaded for the current locale, so a name built while another language was
	 * active, or any unknown name, yields null.
	 */
	public static String getNumberFromString(Context context, String name) {

		if (name == null)
			return null;

		// FRANCE
		if (name.equals(context.getResources().getString(R.string.emergency_numbers_ambulance) + "15)"))
			return "15";

		if (name.equals(context.getResources().getString(R.string.emergency_numbers_fire) + "18)"))
			return "18";

		if (name.equals(context.getResources().getString(R.string.emergency_numbers_police) + "17)"))
			return "17";

		if (name.equals(context.getResources().getString(R.string.emergency_numbers_samu_social) + "115)"))
			return "115";

		if (name.equals(context.getResources().getString(R.string.emergency_numbers_enfance_maltraitee) + "119)"))
			return "119";

		if (name.equals(context.getResources().getString(R.string.emergency_numbers_enfance_disparue) + "116000)"))
			return "116000";

		// EUROPE and WORLD
		if (name.equals(context.getResources().getString(R.string.emergency_numbers_europa) + "112)"))
			return "112";

		if (name.equals(context.getResources().getString(R.string.emergency_numbers_usa) + "911)"))
			return "911";

		// CANADA
		if (name.equals(context.getResources().getString(R.string.emergency_numbers_usa_bis) + "911)"))
			return "911";

		// SWITZERLAND
		if (name.equals(context.getResources().getString(R.string.emergency_numbers_swiss_ambulance) + "144)"))
			return "144";

		if (name.equals(context.getResources().getString(R.string.emergency_numbers_swiss_fire) + "118)"))
			return "118";

		if (name.equals(context.getResources().getString(R.string.emergency_numbers_swiss_police) + "117)"))
			return "117";

		// LEBANON
		if (name.equals(context.getResources().getString(R.string.emergency_numbers_police) + "112)"))
			return "112";

		if (name.equals(context.getResources().getString(R.string.emergency_numbers_fire) + "125)"))
			return "125";

		return null;
	}

	/**
	 * A null session throws when its user id is read.
	 */
	public static boolean isEmergency(Context context, Session session, String number) {

		if (number == null)
			return false;

		// Get Parental Control emergency list
		List<Contact> priorityNumbers = LoadIO.getInstance(context).loadPriorityNumbersOffline(session.getUserId());

		List<Contact> systemNumbers = getEmergencyContactsOfMyCountry(context);

		// The priority entries are appended to a list built fresh by this call. A null priority
		// list leaves only the country numbers.
		if (priorityNumbers != null) {

			// merge the 2 lists
			systemNumbers.addAll(priorityNumbers);
		}

		boolean result = false;
		// The result is true if any entry's number is exactly equal to the argument, so a number
		// with spaces or a country prefix does not match.
		for (Contact contact : systemNumbers) {
			if (number.equals(contact.getmNumber())) {
				result = true;
			}
		}

		return result;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
