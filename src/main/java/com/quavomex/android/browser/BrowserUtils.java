/*
 * URL helpers: isValidUrl checks only that text is non-null and non-empty, and getHostFromUrl
 * parses with java.net.URL, returning null on failure except for about:blank.
 */
package com.quavomex.android.browser;

import java.net.MalformedURLException;
import java.net.URL;

public class BrowserUtils {

	public static final String ABOUT_BLANK = "about:blank";

	public static boolean isValidUrl(String url) {
		boolean valid = false;
		if (url != null && !url.equals("")) {
			valid = true;
		}


		return valid;
	}

	public static String getHostFromUrl(String url) {
		try {
			URL parsed = new URL(url);
			String host = parsed.getHost();


			return host;
		} catch (MalformedURLException e) {
			if (url != null && url.equalsIgnoreCase("about:blank")) {
				return "about:blank";
			}
			return null;
		}
	}

}
