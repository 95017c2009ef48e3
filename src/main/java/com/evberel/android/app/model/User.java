/*
 * Local user as a RemoteUser with id "user", a fallback name "User" for null or "null", and a
 * fixed red color.
 */
package com.evberel.android.app.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class User extends RemoteUser {
	public User(@NonNull final String name) {
		super("user", name == null || name.equals("null") ? "User" : name, new ArrayList<>());
	}

	@Override
	public String getColor() {
		return RemoteUser.COLOR_RED_300;
	}
}
