/*
 * Asks the compatibility facade for device compatibility warnings by posting the store object and
 * JSON string as a PhpCallerParam to INDEX_XHR, and returns the NetworkResult unparsed for the
 * caller to decode.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;

/**
 * Request to Backend to get device compatibility warnings
 * 
 * 
 */
public class RequestDeviceWarning extends Request {

	/**
	 * The Context is handed straight to NetworkUtil.post as its last argument; nothing here
	 * inspects the response.
	 */
	public static NetworkResult loadDeviceWarning(Context context, StoreObjectImpl o, String jsonObject) {

		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_COMPATIBILITY_FACADE, Request.PHP_METHOD_GET_DEVICE_WARNING, o, null, jsonObject);
		String json = caller.toJson();
		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, context);
		return res;
	}

}
