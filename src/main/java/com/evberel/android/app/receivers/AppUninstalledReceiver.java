/*
 * Reacts to a package broadcast by rebuilding and saving the stored app list of every remote user
 * in the session. Users are handled one at a time: processUser loads a user's saved list, then
 * collects the local apps and merges the two. On Device Owner setups it also appends the saved
 * hidden apps, then saves the result and moves on to the next index. The context and apps fields
 * carry state across these asynchronous callbacks, and context is cleared once the last user is
 * done.
 */
package com.evberel.android.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.deviceOwner.DeviceOwnerForbiddenApps;
import com.evberel.android.app.emm.EmmSecureSpaceActivity;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.activities.SecureSpaceActivity;

import java.util.ArrayList;
import java.util.List;

public class AppUninstalledReceiver extends BroadcastReceiver {
	private static final String logTag = AppUninstalledReceiver.class.getSimpleName();

	Context context;
	List<App> apps;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(PDLPApp.mustSetupApp(context)) {
			return;
		}
		// Runs for ACTION_PACKAGE_REPLACED, or for any other action whose EXTRA_REPLACING is
		// absent or false, so a removal that is part of an update is ignored.
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) || !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			if(!PDLPApp.mustSetupApp(context)) {
				//refresh de la lista de selección de menores
				EmmSecureSpaceActivity.refresh(context);
			}
			
			LoggerToBack.info(context, logTag, "App uninstalled");
			
			// Kept in a field because processUser and its nested callbacks read it instead of
			// taking it as a parameter.
			this.context = context;
			processUser(0, Session.getInstance(this.context).getRemoteUsers());
		}
	}
	
	/**
	 * Recursion ends when index reaches users.size(); with an empty user list, context is nulled
	 * at once and nothing is loaded.
	 */
	final void processUser(final int index, final ArrayList<RemoteUser> users) {
		final Session session = Session.getInstance(context);
		
		if(index < users.size()) {
			//cargamos la lista de aplicaciones del usuario remoto
			LoadIO.getInstance(context).loadAppList(users.get(index).getId(), session.isOnline(), new LoadContract.AppListLoadedListener() {
				
				@Override
				public void onAppListLoaded(List<App> remoteUserAppList) {
					AppUninstalledReceiver.this.apps = remoteUserAppList;
					
					// Uses the current session's new-apps setting for every user being processed.
					GetApps.start(context, InnerAppHelper.getInnerApps(context), Session.getInstance(context).areNewAppsAllowed(), true, new GetApps.OnAppListCompleteListener() {					
						@Override
						public void onAppListComplete(final List<App> localApps) {
							List<App> listMerged = AppUtils.merge(localApps, AppUninstalledReceiver.this.apps);
							//Si usamos Device Owner, se deben recupear la lista de apps ocultas y añadirlas a la lista definitiva
							if(PDLPApp.isAppUseDeviceOwner(context)) {
								listMerged.addAll(new DeviceOwnerForbiddenApps().getSavedHiddenApp(context));
							}
							// The save is not awaited: processUser for the next user is called
							// right after, whether or not onSuccess or onError has run.
							SaveIO.getInstance(context).saveAppList(users.get(index).getId(), listMerged, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
								
								@Override
								public void onSuccess() {
									//actualizamos el SecureSpaceActivity
									SecureSpaceActivity.refresh(context);
									/*
									 * No se actualiza aquí el EmmSecureSpaceActivity porque ya lo hicimos al principio
									 */
								}
								
								@Override
								public void onError() {															
								}
							});
							
							// Empties and drops the loaded remote list so the next user's load
							// starts with the field at null.
							if(AppUninstalledReceiver.this.apps != null) {
								AppUninstalledReceiver.this.apps.clear();
								AppUninstalledReceiver.this.apps = null;
							}
							
							//Procesamos al siguiente usuario
							processUser(index+1, users);
						}				
					});
				}
			});
		} else {
			this.context = null;
		}
	}
}
