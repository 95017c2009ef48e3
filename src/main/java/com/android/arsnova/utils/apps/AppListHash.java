package com.android.arsnova.utils.apps;

import android.util.Log;

import com.google.gson.annotations.Expose;

public class AppListHash {

	@Expose
	protected String hash;
	protected static final int NB_CHARS_ALGO = 2;

	public AppListHash() {

		// The default constructor stores "none", so comparisons always have a non-null hash to
		// match against.
		hash = "none";
	}

	public AppListHash(String hash) {

		super();
		this.hash = hash;
	}

	public boolean compareTwoAppListHash(String theOtherHash) {

		// A null argument throws here. A null stored hash only makes the result false.
		if (theOtherHash.equals(hash)) {

			Log.e("GenericAppHash", "The two hashes are equals.");
			return true;
		}

		Log.e("GenericAppHash", "The two hashes are not equals.");
		return false;
	}
}
