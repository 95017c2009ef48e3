/*
 * Models a remote user decoded from JSON text, adding to GenericRemoteUser flags for secure space
 * and full settings, statistics strings, a Slots planning, a one-hour restriction start time and
 * action name, and profile data. Both decoders strip comments with StringUtil.removeComments
 * before handing the text to a plain Gson, so commented JSON is accepted. Because Gson builds
 * instances through the no-argument constructor here, initialisers such as full_settings = true
 * stay in effect for keys missing from the JSON.
 */
package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.android.arsnova.utils.model.GenericRemoteUser;
import com.android.arsnova.utils.string.StringUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class RemoteUser extends GenericRemoteUser {

	public static final String RESTRICT_ACTION_NAME_TIME_CHANGED = "time_changed";
	public static final String RESTRICT_ACTION_NAME_ONE_HOUR = "one_hour";
	public static final String RESTRICT_ACTION_NAME_DISCONNECT = "disconnect";

	/**
	 * Any exception during comment removal or parsing is printed and swallowed, so callers get
	 * null for malformed input rather than an exception.
	 */
	public static RemoteUser[] decodeRemoteUserArrayFromJsonString(
			String arrayJsonString) {
		RemoteUser[] remoteUserArray = null;
		try {
			String json = StringUtil.removeComments(arrayJsonString);
			Gson gson = new Gson();
			remoteUserArray = gson.fromJson(json, RemoteUser[].class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remoteUserArray;
	}

	/**
	 * Unlike the array decoder, nothing is caught here, so failures reach the caller.
	 */
	public static RemoteUser decodeRemoteUserFromJsonString(String jsonString) {
		String json = StringUtil.removeComments(jsonString);
		return new Gson().fromJson(json, RemoteUser.class);
	}
	@Expose
	protected boolean secure_space = false;

	@Expose
	protected boolean full_settings = true;

	@Expose
	protected String stats_for_server;

	@Expose
	protected String cumul_stats;

	@Expose
	protected long oneHourStartTime;

	@Expose
	protected String restrictActionName;

	@Expose
	protected Slots remote_user_slot;

	@Expose
	protected String pinCode;

	@Expose
	protected String avatarLink;

	@Expose
	protected String filter_id;

	@Expose
	protected String gcmid;

	@Expose
	protected String birthDate;

	@Expose
	protected int errorCode;

	public RemoteUser() {
	}

	public RemoteUser(Context context) {
	}

	public RemoteUser(String remoteUserName, String remoteUserPassword) {
		setRemote_user_name(remoteUserName);
	}

	public String getAvatarLink() {
		return avatarLink;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public String getCumul_stats() {
		return cumul_stats;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getFilterId() {
		return filter_id;
	}

	public String getGcmid() {
		return gcmid;
	}

	public long getOneHourStartTime() {
		return oneHourStartTime;
	}

	public String getPinCode() {
		return pinCode;
	}

	/*
	 * getters to display the right name
	 */
	public String getRemoteUserNicknameOrName() {
		// remote_user_nickname and remote_user_name are inherited; a null or empty nickname falls
		// back to the name, which may itself be null.
		if (remote_user_nickname == null || remote_user_nickname.equals("")) {
			return remote_user_name;
		} else {
			return remote_user_nickname;
		}
	}

	public Slots getRemote_user_slot() {
		return remote_user_slot;
	}

	public String getRestrictActionName() {
		return restrictActionName;
	}

	public boolean isFilteredSearch() {
		// True only for protection levels 0, 1 and 2; any other value, including negatives, gives
		// false.
		return remote_user_protection_level_ui == 0
				|| remote_user_protection_level_ui == 1
				|| remote_user_protection_level_ui == 2;
	}

	public boolean isFullSettings() {
		return full_settings;
	}

	public boolean isSecure_space() {
		return secure_space;
	}

	public void setAvatarLink(String avatarLink) {
		this.avatarLink = avatarLink;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setCumul_stats(String cumul_stats) {
		this.cumul_stats = cumul_stats;
	}

	public void setFilterID(String filter_id) {
		this.filter_id = filter_id;
	}

	public void setFullSettings(boolean full_settings) {
		this.full_settings = full_settings;
	}

	public void setGcmid(String gcmid) {
		this.gcmid = gcmid;
	}

	public void setOneHourStartTime(long oneHourStartTime) {
		this.oneHourStartTime = oneHourStartTime;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public void setRemote_user_slot(Slots remote_user_slot) {
		this.remote_user_slot = remote_user_slot;
	}

	public void setRestrictActionName(String restrictActionName) {
		this.restrictActionName = restrictActionName;
	}

	public void setSecure_space(boolean secureSpace) {
		this.secure_space = secureSpace;
	}

	public void setStats_for_server(String stats_for_server) {
		this.stats_for_server = stats_for_server;
	}
}
