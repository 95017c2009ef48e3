/*
 * Holds the string constants shared by the backend request classes: script names appended to the
 * backend base URL, PHP facade class names and PHP method names. Subclasses pair one facade with
 * one method in a PhpCallerParam, serialize it to JSON and post it to INDEX_XHR. The class has no
 * state and no behaviour beyond these constants, so renaming a value changes what the backend is
 * asked to run.
 */
package com.evberel.backend.client.android.http;

/**
 * Gather common request data
 * 
 */
public abstract class Request {

	/**
	 * Concatenated directly onto PdlpBackendCore.getUrl() with no separator added, so the base
	 * URL's own trailing characters decide the final path.
	 */
	public static final String INDEX_XHR = "index_xhr.php";
	public static final String UPLOAD = "ul_android.php";

	/**
	 * Facade names travel inside the JSON body next to a method name; every facade request in
	 * these classes posts to the same INDEX_XHR script, so the facade and method pair is what
	 * selects the backend action.
	 */
	public static final String PHP_CLASS_CONF_FACADE = "ConfigurationFacadeAndroid";
	public static final String PHP_CLASS_USER_FACADE = "UserConfFacadeAndroid";
	public static final String PHP_CLASS_TINYMDM_USER_FACADE = "TinyMDMUserFacadeAndroid";
	public static final String PHP_CLASS_COMPATIBILITY_FACADE = "CompatibilityFacadeAndroid";
	public static final String PHP_CLASS_INST_FACADE = "InstallationFacadeAndroid";
	public static final String PHP_CLASS_MAIL_FACADE = "SecurityMailFacadeAndroid";
	public static final String PHP_CLASS_TIVIKID_FACADE = "TivikidFacade";

	/**
	 * Method names are only meaningful together with a facade: the same method string sent to a
	 * different facade addresses a different backend call.
	 */
	public static final String PHP_METHOD_SAVE_CONF = "save_configuration";
	public static final String PHP_METHOD_LOAD_CONF = "load_configuration";

	public static final String PHP_METHOD_TIME_USER = "get_utc_time";

	public static final String PHP_METHOD_GET_KEYS = "get_aws_key";
	public static final String PHP_METHOD_LOG_LAUNCHER_INFO = "log_launcher_info";
	public static final String PHP_METHOD_SAVE_USER = "save_user";
	public static final String PHP_METHOD_LOAD_USER = "load_user";
	/**
	 * Same value as PHP_METHOD_LOAD_USER; RequestUser tells the two calls apart only by pairing
	 * this one with the TinyMDM user facade and the other with the user facade.
	 */
	public static final String PHP_METHOD_TINYMDM_LOAD_USER = "load_user";
	public static final String PHP_METHOD_CREATE_USER = "create_user";
    public static final String PHP_METHOD_GET_EMM_TOKEN = "get_emm_token";
    public static final String PHP_METHOD_INIT_USER_TOKEN = "init_user_token";
    public static final String PHP_METHOD_SAVE_EMM_ID = "save_emm_id";
    /**
     * Sent to the installation facade by RequestInst, whereas PHP_METHOD_LOG_DEBUG below is sent
     * to the TinyMDM user facade by RequestUser.logToDebug.
     */
    public static final String PHP_METHOD_LOG_DEBUG_USER = "log_debug_user";
	
	public static final String PHP_METHOD_VPN_UPDATE = "update_for_vpn";

	public static final String PHP_METHOD_MAIL = "send_email";

	public static final String PHP_METHOD_GET_DEVICE_WARNING = "get_compatibility_warning";
	public static final String PHP_METHOD_CREATE_CONF = "create_configuration";
	public static final String PHP_METHOD_DELETE_CONF = "delete_configuration";

	public static final String PHP_METHOD_LOG_DEBUG = "log_to_android_debug";
	public static final String PHP_METHOD_SAVE_INSTALLED_APPS = "save_installed_apps";
	public static final String PHP_METHOD_ADMIN_DISABLE_MAIL = "send_admin_disabled_mail";
	public static final String PHP_METHOD_TIME_CHANGE_MAIL = "send_time_changed_mail";
	public static final String PHP_METHOD_USER_SWITCH_MAIL = "send_user_switch_email";
	public static final String PHP_METHOD_PARENT_CONNECTION_MAIL = "send_parent_connection_email";
	public static final String PHP_METHOD_PANIC_BUTTON_MAIL = "send_panic_button_email";
	
	public static final String PHP_METHOD_LOAD_EMM_LOCK_TASK_LIST = "load_emm_lock_task_list";
	public static final String PHP_METHOD_WIPE_DONE = "wipe_done";
	
	public static final String PHP_METHOD_LOAD_POLICY = "load_emm_policy";
	
	public static final String PHP_METHOD_LOAD_INST = "load_installation";
	public static final String PHP_METHOD_SAVE_INST = "save_installation";
	public static final String PHP_METHOD_CREATE_INST = "create_installation";
	public static final String PHP_METHOD_RECOVER_RU = "recover_last_remote_user";
	
	public static final String PHP_METHOD_TIVIKID_CATEGORIES = "getCategories";

}
