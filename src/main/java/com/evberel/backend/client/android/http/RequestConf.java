/*
 * Sends configuration load, save, create and delete calls to the configuration facade. Each method
 * wraps the given store object and JSON string in a PhpCallerParam naming the facade and the
 * method, serializes it, and posts it to INDEX_XHR under PdlpBackendCore's base URL. The raw
 * NetworkResult is returned undecoded, so callers must unwrap it themselves, for example with
 * ResponseAnalyzer.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;

public class RequestConf extends Request {

	/**
	 * Takes no Context and passes null as the last post argument, where save, create and delete
	 * pass the caller's Context.
	 */
	public static NetworkResult loadConf(StoreObjectImpl st, String jsonObject) {

		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_CONF_FACADE, Request.PHP_METHOD_LOAD_CONF, st, null, jsonObject);
		String json = caller.toJson();
		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, null);
		return res;
	}

	public static NetworkResult saveConf(Context c, StoreObjectImpl st, String jsonObject) {
		PhpCallerParam caller = caller = new PhpCallerParam(Request.PHP_CLASS_CONF_FACADE, Request.PHP_METHOD_SAVE_CONF, st, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);
		
		return res;
	}

	public static NetworkResult createConf(Context c, StoreObjectImpl o,
			String jsonObject) {
		
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_CONF_FACADE, Request.PHP_METHOD_CREATE_CONF, o, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);
		return res;
	}

	/**
	 * Carries the same payload shape as createConf; only the facade method name differs, so the
	 * store object must identify the configuration to remove.
	 */
	public static NetworkResult deleteConf(Context c, StoreObjectImpl o,
			String jsonObject) {
		
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_CONF_FACADE, Request.PHP_METHOD_DELETE_CONF, o, null, jsonObject);
		String json = caller.toJson();

		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);
		
		return res;
	}
}
