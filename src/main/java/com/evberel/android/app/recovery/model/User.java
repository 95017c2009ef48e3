package com.evberel.android.app.recovery.model;

import com.google.gson.annotations.Expose;

/**
 * The parent account as the legacy PDLP2 app stored it (record "PDLPUser").
 */
public class User {

	@Expose
	protected String user_exe_id;

	@Expose
	protected String user_email;

	public User() {
	}

	public String getUser_exe_id() {
		return user_exe_id;
	}

	public String getUser_email() {
		return user_email;
	}
}
