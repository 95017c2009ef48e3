/*
 * Fetches a background image by id from the backend download script and returns the Bitmap
 * produced by NetworkUtil.getRequestForBitmap.
 */
package com.evberel.backend.client.android.http;

import android.graphics.Bitmap;

import com.android.arsnova.utils.network.NetworkUtil;
import com.evberel.backend.client.android.PdlpBackendCore;

/**
 * Class to retrieve download users images
 * 
 */
public class RequestImage {

	private static String dlFile = "dlBackground.php";

	public static Bitmap resquestBackgroundImage(String id) {
		// Inserts a slash between the base URL and the script name, whereas the other request
		// classes concatenate them directly.
		String url = PdlpBackendCore.getUrl() + "/" + dlFile;
		Bitmap res = NetworkUtil.getRequestForBitmap(url, "?kiosk_background_image_id=" + id);
		return res;
	}

}
