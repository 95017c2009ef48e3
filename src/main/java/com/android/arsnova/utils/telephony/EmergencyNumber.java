/*
 * Builds the list of emergency numbers offered to the user from the device's configured locale,
 * and maps a displayed label back to its number. getEmergencyNumbersOfMyCountry picks a fixed set
 * of numbers per locale and labels each one as a localized resource string followed by the number
 * and a closing parenthesis. getNumberFromString rebuilds those same labels and compares its
 * argument against them, so both methods must keep the same pairs of resource and number. Each
 * EmergencyNumber is a plain mutable pair of name and number.
 */
package com.android.arsnova.utils.telephony;

import android.content.Context;
import android.content.res.Configuration;

import com.quavomex.utils.R;

import java.util.ArrayList;

/**
 * An emergency numbers object with the name name and his number
 */
public final class EmergencyNumber {

    public static final String TAG = "Models_E_N";

    /**
     * Display label built as a resource string plus the number and ")"; getNumberFromString
     * expects exactly this text.
     */
    private String name;
    private String number;

    // General
    public static final String EUROPA = "112";
    // French list
    public static final String FRANCE_POLICE = "17";
    public static final String FRANCE_FIRE = "18";
    public static final String FRANCE_AMBULANCE = "15";
    public static final String ENFANCE_MALTRAITEE = "119";
    public static final String SAMU_SOCIAL = "115";
    public static final String ENFANCE_DISPARUE = "116000";
    public static final String HANDICAP_AUDITIF = "114";
    // Swiss
    public static final String SWITZERLAND_POLICE = "117";
    public static final String SWITZERLAND_FIRE = "118";
    public static final String SWITZERLAND_AMBULANCE = "144";
    // US and canada
    public static final String CANADA = "911";
    /**
     * CANADA and USA hold the same "911", so a label built with either constant and the same
     * resource string is identical text; getNumberFromString relies on this to map the Canadian
     * entry back through its USA checks.
     */
    public static final String USA = "911";

    public EmergencyNumber(String name, String number) {
        this.name = name;
        this.number = number;
    }

    // this fonction return the emergency number of the user's country
    public static ArrayList<EmergencyNumber> getEmergencyNumbersOfMyCountry(Context context) {
        // A fresh list is built on every call, and the branch taken decides its content and order.
        // The list is never empty, because every branch, including the fallback, adds at least the
        // 112 or 911 entry.
        ArrayList<EmergencyNumber> emergencyNumberArrayList = new ArrayList<>();
        // get the location of the user to know what numbers he wants
        Configuration configuration = context.getResources().getConfiguration();
        // Locale.toString joins language and country with an underscore, for example "fr_FR" or
        // "de_CH", and the checks below ignore case. A locale with only a language, such as "fr",
        // or one with a variant suffix matches none of them and takes the final fallback branch.
        String currentSymbolicLanguageCode = configuration.locale.toString();
        if (currentSymbolicLanguageCode.equalsIgnoreCase("fr_FR")) {
            // For "fr_FR" the list starts with 112, then adds ambulance, fire, police and the
            // three social lines, seven entries in all. Each label is the localized text with the
            // number and ")" appended, for example the europa text + "112)".
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + EUROPA + ")",
                            EUROPA));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_ambulance) + FRANCE_AMBULANCE + ")",
                            FRANCE_AMBULANCE));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_fire) + FRANCE_FIRE + ")",
                            FRANCE_FIRE));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_police) + FRANCE_POLICE + ")",
                            FRANCE_POLICE));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_samu_social) + SAMU_SOCIAL + ")",
                            SAMU_SOCIAL));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_enfance_maltraitee) + ENFANCE_MALTRAITEE + ")",
                            ENFANCE_MALTRAITEE));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_enfance_disparue) + ENFANCE_DISPARUE + ")",
                            ENFANCE_DISPARUE));
        } else if (currentSymbolicLanguageCode.equalsIgnoreCase("de_CH") ||
                currentSymbolicLanguageCode.equalsIgnoreCase("fr_CH") ||
                currentSymbolicLanguageCode.equalsIgnoreCase("it_CH")) { // if in switzerland
            // The three Swiss locales share one branch that gives 112 followed by the Swiss
            // ambulance, fire and police numbers.
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + EUROPA + ")",
                            EUROPA));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_swiss_ambulance) + SWITZERLAND_AMBULANCE + ")",
                            SWITZERLAND_AMBULANCE));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_swiss_fire) + SWITZERLAND_FIRE + ")",
                            SWITZERLAND_FIRE));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_swiss_police) + SWITZERLAND_POLICE + ")",
                            SWITZERLAND_POLICE));
        } else if (currentSymbolicLanguageCode.equalsIgnoreCase("en_GB")) { // GB
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + EUROPA + ")",
                            EUROPA));
        } else if (currentSymbolicLanguageCode.equalsIgnoreCase("en_US")) { // US
            // Only the US locale uses the emergency_numbers_usa text; Canada and the fallback use
            // emergency_numbers_usa_bis instead.
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_usa) + USA + ")",
                            USA));
        } else if (currentSymbolicLanguageCode.equalsIgnoreCase("fr_CA") || currentSymbolicLanguageCode.equalsIgnoreCase("en_CA")) {// CANADA
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_usa_bis) + CANADA + ")",
                            CANADA));
        } else if (currentSymbolicLanguageCode.equalsIgnoreCase("de_DE")) {// GERMANY
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + EUROPA + ")",
                            EUROPA));
        }
        // other country, just europe & usa
        else {
            // Any other locale gets two entries, 112 and then 911, the latter labelled with the
            // usa_bis text.
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_europa) + EUROPA + ")",
                            EUROPA));
            emergencyNumberArrayList.add(
                    new EmergencyNumber(context.getResources().getString(R.string.emergency_numbers_usa_bis) + USA + ")",
                            USA));
        }

        return emergencyNumberArrayList;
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

    /**
     * Rebuilds every known label from the current resources and compares each with equals, so the
     * text must match exactly. The context must also resolve the same strings as when the list was
     * built. Checks run top to bottom and the first match wins. A null input, or text that matches
     * no label, returns null.
     */
    public static String getNumberFromString(Context context, String string) {
        if (string == null) {
            return null;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_ambulance) + FRANCE_AMBULANCE + ")")) {
            return FRANCE_AMBULANCE;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_fire) + FRANCE_FIRE + ")")) {
            return FRANCE_FIRE;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_police) + FRANCE_POLICE + ")")) {
            return FRANCE_POLICE;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_samu_social) + SAMU_SOCIAL + ")")) {
            return SAMU_SOCIAL;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_enfance_maltraitee) + ENFANCE_MALTRAITEE + ")")) {
            return ENFANCE_MALTRAITEE;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_enfance_disparue) + ENFANCE_DISPARUE + ")")) {
            return ENFANCE_DISPARUE;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_europa) + EUROPA + ")")) {
            return EUROPA;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_usa) + USA + ")")) {
            // A Canadian label is the usa_bis text + "911)". The next check matches it because
            // CANADA equals USA, so it also returns "911".
            return USA;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_usa_bis) + USA + ")")) {
            return USA;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_swiss_ambulance) + SWITZERLAND_AMBULANCE + ")")) {
            return SWITZERLAND_AMBULANCE;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_swiss_fire) + SWITZERLAND_FIRE + ")")) {
            return SWITZERLAND_FIRE;
        } else if (string.equals(context.getResources().getString(R.string.emergency_numbers_swiss_police) + SWITZERLAND_POLICE + ")")) {
            return SWITZERLAND_POLICE;
        }
        return null;
    }
}
