/*
 * Sends user-related calls to two facades: the user facade for loading, saving and creating users,
 * server time, keys, launcher info, pairing and token initialisation, and the TinyMDM user facade
 * for EMM user loading, EMM tokens and debug logging. Each method builds a PhpCallerParam from a
 * facade, a method name, a store object and the JSON string, serializes it and posts it to
 * INDEX_XHR under PdlpBackendCore's base URL. Several methods build the store object themselves
 * from string arguments. Results are returned as raw NetworkResult objects for the caller to
 * decode.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;
import android.util.Log;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;

/**
 * Requests to Backend about the user
 *
 */
public class RequestUser extends Request {

	/**
	 * Posts with a null Context and logs the returned data under the LOGIN tag, or "data null"
	 * when there is none.
	 */
	public static NetworkResult loadUser(StoreObjectImpl st, String jsonObject) {
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_USER_FACADE, Request.PHP_METHOD_LOAD_USER, st, null, jsonObject);
		String json = caller.toJson();
		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, null);

		Log.e("LOGIN", res.getResultData() == null ? "data null" : res.getResultData());

		return res;
	}
	
	/**
	 * Same method string as loadUser but sent to the TinyMDM user facade, so it reaches a
	 * different backend call.
	 */
	public static NetworkResult loadUserEMM(StoreObjectImpl st, String jsonObject) {
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_TINYMDM_USER_FACADE, Request.PHP_METHOD_TINYMDM_LOAD_USER, st, null, jsonObject);
	 	String json = caller.toJson();
		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, null);

		Log.e("LOGIN", res.getResultData() == null ? "data null" : res.getResultData());

		return res;
	}

	public static NetworkResult saveUser(Context c, StoreObjectImpl st, String jsonObject) {
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_USER_FACADE, Request.PHP_METHOD_SAVE_USER, st, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);
		
		return res;
	}

	public static NetworkResult createUser(Context c, StoreObjectImpl o,
			String jsonObject) {
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_USER_FACADE, Request.PHP_METHOD_CREATE_USER, o, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);
		return res;
	}

	public static NetworkResult getUtcTime(StoreObjectImpl o, String jsonObject) {

		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_USER_FACADE, Request.PHP_METHOD_TIME_USER, o, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, null);
		return res;
	}

	/**
	 * Sends an empty store object, so only the facade, the method name and the JSON string reach
	 * the backend.
	 */
	public static NetworkResult getKeys(Context c, String jsonObject) {

		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_USER_FACADE, Request.PHP_METHOD_GET_KEYS, new StoreObjectImpl(), null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);
		return res;
	}

	/**
	 * Sent to the TinyMDM user facade with log_to_android_debug, not to the installation facade
	 * that RequestInst uses for debug logs.
	 */
	public static NetworkResult logToDebug(Context c, StoreObjectImpl o, String jsonObject) {
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_TINYMDM_USER_FACADE, Request.PHP_METHOD_LOG_DEBUG, o, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);
		return res;
	}

	/**
	 * Builds its own store object holding the two ids under fixed attribute names before posting
	 * to the TinyMDM user facade.
	 */
	public static NetworkResult getEMMToken(Context c, String userExeId, String userId, String jsonObject) {

		StoreObjectImpl params = new StoreObjectImpl();
		// A rejected attribute name only prints a stack trace; the token request is still posted
		// with the attributes added so far.
		try {
			params.putAttribute("user_exe_id", userExeId);
			params.putAttribute("emm_user_id", userId);
		} catch (StoreObjectAttributeWrongNameException e) {
			e.printStackTrace();
		}
		
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_TINYMDM_USER_FACADE, Request.PHP_METHOD_GET_EMM_TOKEN, params, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);
		return res;
	}
	
	public static NetworkResult logLauncherInfos(Context c, StoreObjectImpl st, String jsonObject) {

		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_USER_FACADE, Request.PHP_METHOD_LOG_LAUNCHER_INFO, st, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);

		return res;
	}
	
	/**
	 * Packs the token and the user id into a new store object and posts them to the user facade.
	 */
	public static NetworkResult pair(Context c, String token, String userExeId, String jsonObject) {
		StoreObjectImpl params = new StoreObjectImpl();
		try {
			params.putAttribute("user_exe_id", userExeId);
			params.putAttribute("token", token);
		} catch (StoreObjectAttributeWrongNameException e) {
			e.printStackTrace();
		}
		
		// The method name is given here as a literal rather than taken from Request, so it must be
		// changed here if the backend name changes.
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_USER_FACADE, "pair_token", params, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);

		return res;
	}
	
	/**
	 * Stores the device id under the gcmid attribute and the token under token, then posts them to
	 * init_user_token.
	 */
	public static NetworkResult initUserToken(Context c, String token, String idDevice, String jsonObject) {
		StoreObjectImpl params = new StoreObjectImpl();
		try {
			// If a name is rejected, only a stack trace is printed and the request is still sent.
			params.putAttribute("gcmid", idDevice);
			params.putAttribute("token", token);
		} catch (StoreObjectAttributeWrongNameException e) {
			e.printStackTrace();
		}
		
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_USER_FACADE, Request.PHP_METHOD_INIT_USER_TOKEN, params, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);

		return res;
	}
}
