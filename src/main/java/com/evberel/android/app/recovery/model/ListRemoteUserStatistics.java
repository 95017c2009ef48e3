/*
 * Holds a list of per-remote-user statistics entries and stores it whole through ArsNovaDatabase
 * under one fixed key. load and save share that key and the TypeToken type from getType, so what
 * is written is read back as the same class. Callers load, read or replace the list, then hand the
 * object back to save; nothing is written until save is called.
 */
package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.android.arsnova.utils.storage.ArsNovaDatabase;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ListRemoteUserStatistics
{
	@Expose
	protected List<RemoteUserStatistics> remoteUsersStatistics;
	
	public ListRemoteUserStatistics()
	{
		remoteUsersStatistics = new ArrayList<RemoteUserStatistics>();
	}
	
	/**
	 * Built from an anonymous TypeToken subclass so the full type reaches ArsNovaDatabase for both
	 * reading and writing.
	 */
	public static Type getType()
	{
		return new TypeToken<ListRemoteUserStatistics>(){}.getType();
	}
	
	/**
	 * The argument is used as a list position, so it must lie in 0..size()-1; no lookup by
	 * remote_user_id happens here.
	 */
	public RemoteUserStatistics get(int item_user_id)
	{
		return remoteUsersStatistics.get(item_user_id);
	}

	public List<RemoteUserStatistics> getRemoteUsersStatistics()
	{
		return remoteUsersStatistics;
	}

	public void populateForTestingOnly()
	{
		RemoteUserStatistics remoteUserStatistics1 = new RemoteUserStatistics();
		RemoteUserStatistics remoteUserStatistics2 = new RemoteUserStatistics();
		
		remoteUsersStatistics.add(remoteUserStatistics1);
		remoteUsersStatistics.add(remoteUserStatistics2);
	}

	public void setRemoteUsersStatistics(
			List<RemoteUserStatistics> remoteUsersStatistics)
	{
		this.remoteUsersStatistics = remoteUsersStatistics;
	}

	public int size()
	{
		return remoteUsersStatistics.size();
	}
	
	public static ListRemoteUserStatistics load(Context context)
	{
		String filename = "PDLPListRemoteUserStatitics";
		Type collectionType = getType();
		ListRemoteUserStatistics listRemoteUserStatistics = new ListRemoteUserStatistics();
		listRemoteUserStatistics = (ListRemoteUserStatistics)ArsNovaDatabase.load(filename, collectionType, context);
		return listRemoteUserStatistics;
	}	
	
	
	public static boolean save(ListRemoteUserStatistics listRemoteUserStatistics, Context context)
	{
		String filename = "PDLPListRemoteUserStatitics";
		Type collectionType = getType();
		return ArsNovaDatabase.save(filename, listRemoteUserStatistics, collectionType, context);
	}

}
