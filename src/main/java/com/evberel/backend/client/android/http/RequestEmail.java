/*
 * Sends email requests through the security mail facade. send maps a type string to one of five
 * specific mail methods, while sendEmail always calls the generic send_email method. Both
 * serialize a PhpCallerParam, post it to INDEX_XHR and return the raw NetworkResult.
 */
package com.evberel.backend.client.android.http;

import android.content.Context;

import com.android.arsnova.utils.model.PhpCallerParam;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;
import com.evberel.backend.client.android.StoreObjectImpl;

/**
 * Provides method to send email from Backend
 *
 */
public class RequestEmail extends Request {

	public static NetworkResult send(Context c, StoreObjectImpl st, String jsonObject, String type) {
		// Starts from an empty caller so there is still an object to serialize and post when type
		// matches none of the cases below.
		PhpCallerParam caller = new PhpCallerParam();



		// Type names are matched exactly and case-sensitively, e.g. "time_change" matches nothing;
		// a null type makes the string switch throw NullPointerException before any request is
		// sent.
		switch(type) {

			case "ADMIN_DISABLE" :
				caller = new PhpCallerParam(Request.PHP_CLASS_MAIL_FACADE, Request.PHP_METHOD_ADMIN_DISABLE_MAIL, st, null, jsonObject);
				break;
			case "TIME_CHANGE" :
				caller = new PhpCallerParam(Request.PHP_CLASS_MAIL_FACADE, Request.PHP_METHOD_TIME_CHANGE_MAIL, st, null, jsonObject);
				break;
			case "USER_SWITCH" :
				caller = new PhpCallerParam(Request.PHP_CLASS_MAIL_FACADE, Request.PHP_METHOD_USER_SWITCH_MAIL, st, null, jsonObject);
				break;
			case "PARENT_CONNECTION" :
				caller = new PhpCallerParam(Request.PHP_CLASS_MAIL_FACADE, Request.PHP_METHOD_PARENT_CONNECTION_MAIL, st, null, jsonObject);
				break;
			case "PANIC_BUTTON" :
				caller = new PhpCallerParam(Request.PHP_CLASS_MAIL_FACADE, Request.PHP_METHOD_PANIC_BUTTON_MAIL, st, null, jsonObject);
				break;

		}

		String json = caller.toJson();
		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, c);
		return res;

	}

	/**
	 * Takes no Context, so null is passed as the last post argument.
	 */
	public static NetworkResult sendEmail(StoreObjectImpl st, String jsonObject) {
		PhpCallerParam caller = new PhpCallerParam(Request.PHP_CLASS_MAIL_FACADE, Request.PHP_METHOD_MAIL, st, null, jsonObject);
		String json = caller.toJson();
		String url = PdlpBackendCore.getUrl() + Request.INDEX_XHR;
		NetworkResult res = NetworkUtil.post(url, json, null, null, null);
		return res;
	}
}
