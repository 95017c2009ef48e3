/*
 * Plain data holder for one remote user's displayed statistics: id, nickname, device name, day and
 * week time strings and a connected flag. It is the element type of ListRemoteUserStatistics, and
 * its setters store values as given, with no validation.
 */
package com.evberel.android.app.recovery.model;

import com.google.gson.annotations.Expose;

public class RemoteUserStatistics
{
	/**
	 * Every field starts with a fixed value, so a new instance, such as the two added by
	 * ListRemoteUserStatistics.populateForTestingOnly, shows these until overwritten; the time
	 * fields are text and are never parsed here.
	 */
	@Expose
	protected int remote_user_id = 666;
	
	@Expose
	protected String remote_user_nickname = "Nickname";

	@Expose
	protected String computer_name = "Device Name";

	@Expose
	protected String day_time = "00:00:00";

	@Expose
	protected String week_time = "00:00:00";
	
	@Expose
	protected boolean connected = true;

	public String getComputer_name()
	{
		return computer_name;
	}

	public String getDay_time()
	{
		return day_time;
	}

	public int getRemote_user_id()
	{
		return remote_user_id;
	}

	public String getRemote_user_nickname()
	{
		return remote_user_nickname;
	}
	
	public String getWeek_time()
	{
		return week_time;
	}
	
	public boolean isConnected()
	{
		return connected;
	}

	public void setComputer_name(String computer_name)
	{
		this.computer_name = computer_name;
	}

	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	public void setDay_time(String day_time)
	{
		this.day_time = day_time;
	}

	public void setRemote_user_id(int remote_user_id)
	{
		this.remote_user_id = remote_user_id;
	}

	public void setRemote_user_nickname(String remote_user_nickname)
	{
		this.remote_user_nickname = remote_user_nickname;
	}

	public void setWeek_time(String week_time)
	{
		this.week_time = week_time;
	}
}
