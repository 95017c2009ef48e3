/*
 * Unwraps backend responses whose payload sits between the first comment markers, returning it as
 * a string or as a StoreObject parsed by StoreObjectFactory. Both methods return null for failure
 * codes, empty data, the not-logged marker or missing markers.
 */
package com.evberel.backend.client.android.http;

import com.android.arsnova.utils.network.NetworkResult;
import com.evberel.backend.client.android.StoreObject;
import com.evberel.backend.client.android.StoreObjectFactory;

/**
 * Class to analyse responses from back end It removes uneeded data and "noise"
 * 
 */
public class ResponseAnalyzer {

	private static final String BEGIN = "/*";
	private static final String END = "*/";
	/**
	 * Compared to the whole response, ignoring case, so the marker surrounded by other text is not
	 * caught here.
	 */
	private static final String NOT_LOGGED = BEGIN
			+ "'notlogged'" + END;


	public static StoreObject networkResultToSt(NetworkResult res) {
		// Only result code 1 counts as success; a null res throws NullPointerException here.
		if (res.getResultCode() != 1) return null;
		if (res.getResultData() == null || res.getResultData().equals("")) return null;
		if (res.getResultData().equalsIgnoreCase(NOT_LOGGED)) return null;

		String data = res.getResultData();
		int begin = data.indexOf(BEGIN);
		int end = data.indexOf(END);
		if (begin < 0 || end < begin + 2) return null;
		data = data.substring(begin + 2, end);
		StoreObject st = StoreObjectFactory.fromJson(data);

		return st;
	}

	public static String networkResultToString(NetworkResult res) {
		if (res.getResultCode() != 1) return null;
		if (res.getResultData() == null || res.getResultData().equals("")) return null;
		if (res.getResultData().equalsIgnoreCase(NOT_LOGGED)) return null;

		String data = res.getResultData();

		int begin = data.indexOf(BEGIN);
		int end = data.indexOf(END);
		if (begin < 0 || end < begin + 2) return null;
		data = data.substring(begin + 2, end);

		return data;
	}

}
