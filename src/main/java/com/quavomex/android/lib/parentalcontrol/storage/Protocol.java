/*
 * Defines the string keys used by the library, grouped under the headings below, and a table that
 * gives a value type for the configuration fields. The constants are plain compile-time strings,
 * and several names carry the same value, for example CONFIGURATION_PIN and USER_PIN are both
 * "pin", so code comparing or looking up keys treats them as one field. FIELDS_CONFIGURATION is
 * filled once by the static initializer when the class is first loaded; it maps each listed
 * configuration key to TYPE_STRING or TYPE_BOOLEAN, and any key it does not list maps to null.
 */
package com.quavomex.android.lib.parentalcontrol.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * All server fields constant
 */
public abstract class Protocol {

	/**
	 * These two codes are the only values put into FIELDS_CONFIGURATION: a reader gets 0 for a
	 * string field, 1 for a boolean field, and null for a key the table does not list.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_BOOLEAN = 1;

	// FIELDS FOR WEB SERVICES
	public static final String DEVICE_PROMO_CODE = "code";
	/**
	 * IN_APP_IS_PREMIUM and INSTALLATION_IS_PREMIUM hold the same string "is_premium", so either
	 * constant names the same key.
	 */
	public static final String IN_APP_CONFIGURATION_ID = "configuration_id";
	public static final String IN_APP_INSTALLATION_ID = "installation_id";
	public static final String IN_APP_IS_PREMIUM = "is_premium";
	public static final String EMAIL_PANIC_BUTTON_IS_CANCEL = "is_cancel";

	/**
	 * USER_EXE_ID, CONFIGURATION_EXE_ID and INSTALLATION_EXE_ID are all "user_exe_id", and
	 * USER_PIN equals CONFIGURATION_PIN; changing one value without the others splits keys that
	 * are now identical.
	 */
	public static final String USER_EXE_ID = "user_exe_id";
	public static final String USER_DEBUG_LOG = "debug_log";
	public static final String USER_LAUNCHER_LOG = "launcher_log";
	public static final String USER_AFFILIATE = "affiliate";
	public static final String USER_PIN = "pin";

	// FIELDS FOR LOCAL STORAGE
	public static final String TINYMDM_REQUEST_IDENTIFIER = "tinymdm_request_identifier";
	/**
	 * These keys share one prefix, and none of them equals any other key defined in this class.
	 */
	public static final String TINYMDM_APP_PERMISSIONS = "tinymdm_app_permissions";
	public static final String TINYMDM_CONTACTS = "tinymdm_contacts";
	public static final String TINYMDM_WIFI_NETWORKS = "tinymdm_wifi_networks";
	public static final String TINYMDM_POLICY = "tinymdm_policy";
	public static final String TINYMDM_POLICY_APPS = "tinymdm_policy_apps";
	public static final String TINYMDM_DEVICE_APPS = "tinymdm_device_apps";

	// PROTOCOL
	public static final String CONFIGURATION = "Configuration";

	/**
	 * Of the CONFIGURATION_ keys, only CONFIGURATION_ID, CONFIGURATION_CUMUL_STATS and
	 * CONFIGURATION_CURRENT_ID are left out of FIELDS_CONFIGURATION, so a type lookup for "id",
	 * "cumul_stats" or "current_id" returns null.
	 */
	public static final String CONFIGURATION_ID = "id";
	public static final String CONFIGURATION_DEVICE_NAME = "device_name";
	public static final String CONFIGURATION_STATS = "stats";
	public static final String CONFIGURATION_APPLIST = "applist";
	public static final String CONFIGURATION_CUMUL_STATS = "cumul_stats";
	public static final String CONFIGURATION_CURRENT_ID = "current_id";
	public static final String CONFIGURATION_MAIL = "email";
	public static final String CONFIGURATION_PIN = "pin";
	public static final String CONFIGURATION_PLANNING = "planning";
	public static final String CONFIGURATION_APPS_STATS = "apps_stats";
	public static final String CONFIGURATION_LAST_LOCATIONS = "last_locations";
	public static final String CONFIGURATION_WEBSITES = "websites";
	public static final String CONFIGURATION_REQUESTED_APPS = "requested_apps";
	public static final String CONFIGURATION_REQUESTED_WEBSITES = "requested_websites";
	public static final String CONFIGURATION_REQUESTS = "requests";
	public static final String CONFIGURATION_SCHEDULE_REQUESTS = "schedule_requests";
	public static final String CONFIGURATION_DEVICE_SETTINGS = "device_settings";
	public static final String CONFIGURATION_NEW_APPS_ENABLED = "new_apps_enabled";
	public static final String CONFIGURATION_YOUTUBE_SAFE_SEARCH = "youtube_safesearch_stb";
	public static final String CONFIGURATION_FILTERING_ENABLED = "filtering_enabled";
	public static final String CONFIGURATION_LOCATION_ENABLED = "location_enabled";
	public static final String CONFIGURATION_NAME = "name";
	public static final String CONFIGURATION_EXE_ID = "user_exe_id";
	public static final String CONFIGURATION_COMPUTER_NAME = "computer_name";
	public static final String CONFIGURATION_COMPUTER_MAC = "mac";
	public static final String CONFIGURATION_BIRTHDAY = "birthday";
	public static final String CONFIGURATION_FILTERING_STATUS = "filtering_status";
	public static final String CONFIGURATION_FILTER_ID = "filter_id";
	public static final String CONFIGURATION_FULL_SETTING = "full_setting";
	public static final String CONFIGURATION_SECURE_SPACE = "secure_space";
	public static final String CONFIGURATION_HAS_PHONE_CALL = "has_phone_call";
	public static final String CONFIGURATION_PRIORITY_NUMBERS = "priority_numbers";

	public static final String DEVICES = "devices";
	/**
	 * The INSTALLATION_ keys for device name, computer name, mac, last locations, location
	 * enabled, device settings and exe id hold the same strings as their CONFIGURATION_
	 * counterparts, so a FIELDS_CONFIGURATION lookup with them returns the configuration type, for
	 * example TYPE_STRING for "device_name" and TYPE_BOOLEAN for "location_enabled".
	 */
	public static final String INSTALLATION_DEVICE_NAME = "device_name";
	public static final String INSTALLATION_COMPUTER_NAME = "computer_name";
	public static final String INSTALLATION_COMPUTER_MAC = "mac";
	public static final String INSTALLATION_APP_VERSION = "app_version";
	public static final String INSTALLATION_APP_NAME = "app_name";
	public static final String INSTALLATION_APP_PACKAGE = "app_package";
	public static final String INSTALLATION_SYS_VERSION = "sys_version";
	public static final String INSTALLATION_TIMEZONE = "timezone";
	public static final String INSTALLATION_PHONE = "phone_number";
	public static final String INSTALLATION_IS_PREMIUM = "is_premium";
	public static final String INSTALLATION_DEVICE_TYPE = "device_type";
	public static final String INSTALLATION_DEVICE_TYPE_PHONE = "phone";
	public static final String INSTALLATION_DEVICE_TYPE_TABLET = "tablet";
	public static final String INSTALLATION_DEVICE_TYPE_TV = "tv";
	public static final String INSTALLATION_PURCHASE_TOKEN = "purchase_token";
	public static final String INSTALLATION_GCMID = "gcmid";
	public static final String INSTALLATION_IMEI = "imei";
	public static final String INSTALLATION_ICCID = "iccid";
	public static final String INSTALLATION_INSTALLED_APPS = "installed_apps";
	public static final String INSTALLATION_DEVICE_ID = "device_id";
	public static final String INSTALLATION_RESET_TOKEN = "reset_password_token";
	public static final String INSTALLATION_DEVICE_SETTINGS = "device_settings";
	public static final String INSTALLATION_SUPPORT_KNOX = "support_knox";
	public static final String INSTALLATION_IS_KNOX = "is_knox";
	public static final String INSTALLATION_IS_DEVICE_OWNER = "is_device_owner";
	public static final String INSTALLATION_IS_WORK_PROFILE = "emm_is_work_profile";
	public static final String INSTALLATION_SUPPORT_DEVICE_OWNER = "support_device_owner";
	public static final String INSTALLATION_EMMID = "emm_device_id";
	public static final String INSTALLATION_EMM_USER_ID = "emm_user_id";
	public static final String INSTALLATION_ISO_COUNTRY = "iso_country";
	public static final String INSTALLATION_COUNTRY_CODE = "country_code";
	public static final String INSTALLATION_ISO_LANGUAGE = "iso_language";
	public static final String INSTALLATION_LAST_LOCATIONS = "last_locations";
	public static final String INSTALLATION_LOCATION_ENABLED = "location_enabled";
	public static final String INSTALLATION_END_WIZARD = "end_wizard_android";
	public static final String INSTALLATION_EXE_ID = "user_exe_id";
	public static final String INSTALLATION_EMAIL_FREE = "email_free";

	/**
	 * final fixes only the reference: the map itself stays mutable, and every reader shares this
	 * one instance, so an entry put or removed by any caller changes the type all other readers
	 * see.
	 */
	public static final Map<String, Integer> FIELDS_CONFIGURATION = new HashMap<String, Integer>();
	static {
		// Every key put in this block is distinct, so the order of puts does not matter and the
		// map ends with 29 entries.
		FIELDS_CONFIGURATION.put(CONFIGURATION_APPLIST, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_DEVICE_NAME, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_PLANNING, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_MAIL, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_PIN, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_LAST_LOCATIONS, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_WEBSITES, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_REQUESTED_APPS, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_REQUESTED_WEBSITES, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_REQUESTS, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_SCHEDULE_REQUESTS, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_DEVICE_SETTINGS, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_STATS, TYPE_STRING);

		// Together with the three at the end of the block, these make seven boolean entries
		// against 22 string entries.
		FIELDS_CONFIGURATION.put(CONFIGURATION_NEW_APPS_ENABLED, TYPE_BOOLEAN);
		FIELDS_CONFIGURATION.put(CONFIGURATION_YOUTUBE_SAFE_SEARCH, TYPE_BOOLEAN);
		FIELDS_CONFIGURATION.put(CONFIGURATION_FILTERING_ENABLED, TYPE_BOOLEAN);
		FIELDS_CONFIGURATION.put(CONFIGURATION_LOCATION_ENABLED, TYPE_BOOLEAN);

		// Because CONFIGURATION_EXE_ID is "user_exe_id", lookups made with USER_EXE_ID or
		// INSTALLATION_EXE_ID also find TYPE_STRING.
		FIELDS_CONFIGURATION.put(CONFIGURATION_NAME, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_EXE_ID, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_COMPUTER_NAME, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_COMPUTER_MAC, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_BIRTHDAY, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_FILTERING_STATUS, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_FILTER_ID, TYPE_STRING);

		// APPS_STATS and PRIORITY_NUMBERS are string fields placed among booleans, so the type is
		// set key by key, not by group.
		FIELDS_CONFIGURATION.put(CONFIGURATION_SECURE_SPACE, TYPE_BOOLEAN);
		FIELDS_CONFIGURATION.put(CONFIGURATION_FULL_SETTING, TYPE_BOOLEAN);
		FIELDS_CONFIGURATION.put(CONFIGURATION_APPS_STATS, TYPE_STRING);
		FIELDS_CONFIGURATION.put(CONFIGURATION_HAS_PHONE_CALL, TYPE_BOOLEAN);
		FIELDS_CONFIGURATION.put(CONFIGURATION_PRIORITY_NUMBERS, TYPE_STRING);
	}
}
