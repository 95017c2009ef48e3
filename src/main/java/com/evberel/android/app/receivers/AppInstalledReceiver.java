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
import com.evberel.android.app.knox.KnoxForbiddenApps;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.activities.SecureSpaceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds and saves each remote user's app list when a package is added or replaced, one user at
 * a time.
 */
public class AppInstalledReceiver extends BroadcastReceiver {
	private static final String logTag = AppInstalledReceiver.class.getSimpleName();

	/**
	 * Set in onReceive and shared by the callbacks of one pass over the users; cleared when the
	 * pass ends.
	 */
	Context context;
	List<App> apps;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(PDLPApp.mustSetupApp(context)) {
			return;
		}
		// Skips the added half of an update, where EXTRA_REPLACING is true, but still handles the
		// ACTION_PACKAGE_REPLACED broadcast itself.
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) || !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			if(!PDLPApp.mustSetupApp(context)) {
				//refresh de la lista de selección de menores
				EmmSecureSpaceActivity.refresh(context);
			}
			
			LoggerToBack.info(context, logTag, "App installed");
			
			this.context = context;
			// The pass starts at index 0; context must be set first because processUser reads it.
			processUser(0, Session.getInstance(this.context).getRemoteUsers());
		}
	}
	
	/**
	 * Handles users[index], then calls itself with index + 1 from the innermost callback, so users
	 * are processed in list order.
	 */
	final void processUser(final int index, final ArrayList<RemoteUser> users) {
		final Session session = Session.getInstance(context);
		
		if(index < users.size()) {
			//cargamos la lista de aplicaciones del usuario remoto
			LoadIO.getInstance(context).loadAppList(users.get(index).getId(), session.isOnline(), new LoadContract.AppListLoadedListener() {
				
				@Override
				public void onAppListLoaded(List<App> remoteUserAppList) {
					// Kept in a field so the nested merge callback can read it.
					AppInstalledReceiver.this.apps = remoteUserAppList;
					
					LoadIO.getInstance(context).loadNewAppsEnabled(users.get(index).getId(), false, new LoadContract.NewAppsEnabledLoadedListener() {
						@Override
						public void onNewAppsEnabledLoadedListener(boolean newAppsEnabled) {
							GetApps.start(context, InnerAppHelper.getInnerApps(context), newAppsEnabled, new GetApps.OnAppListCompleteListener() {						
								@Override
								public void onAppListComplete(final List<App> localApps) {
									List<App> listMerged = AppUtils.merge(localApps, AppInstalledReceiver.this.apps);
									//Si usamos Device Owner, se deben recupear la lista de apps ocultas y añadirlas a la lista definitiva
									if(PDLPApp.isAppUseDeviceOwner(context)) {
										// Saved hidden apps are appended after the merge, so they
										// are in every saved list.
										listMerged.addAll(new DeviceOwnerForbiddenApps().getSavedHiddenApp(context));
									}
									
									/*
									 * Existen dos situaciones diferentes:
									 * Que la app se haya instalado para el usuario de la sesión actual
									 * Que la app se haya instalado para algún otro usuario remoto
									 */
									
									final String sessionUserId = session.getUserId();
									// Only the session's own user gets a completion listener that
									// refreshes the screen and re-applies forbidden apps; other
									// users are saved without a listener.
									if(users.get(index).getId().equals(sessionUserId)) {
										//Usuario remoto actual
										SaveIO.getInstance(context).saveAppList(users.get(index).getId(), listMerged, sessionUserId, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
											
											@Override
											public void onSuccess() {
												//actualizamos el SecureSpaceActivity
												SecureSpaceActivity.refresh(context);
												/*
												 * No se actualiza aquí el EmmSecureSpaceActivity porque ya lo hicimos al principio
												 */
												
												if(PDLPApp.isAppUseKnox(context) && PDLPApp.isKnoxActivated(context) && PDLPApp.getUserEnableKnox(context)) {
													// Knox is used only when all three Knox checks pass;
													// otherwise Device Owner applies if enabled.
													new KnoxForbiddenApps().updateForbiddenApps(context, session.getUserId(), session.isRestricted());
												} else if(PDLPApp.isAppUseDeviceOwner(context)) {
													new DeviceOwnerForbiddenApps().updateForbiddenApps(context, session.getUserId(), session.isRestricted());
												}
											}
											
											@Override
											public void onError() {															
											}
										});
									} else {
										//cualquier otro usuario remoto que no es el actual
										SaveIO.getInstance(context).saveAppList(users.get(index).getId(), listMerged, session.isOnline(), null); //guardamos el nuevo estado
									}
									
									// The loaded list is emptied only after merge has used it; the
									// next user's load sets the field again.
									if(AppInstalledReceiver.this.apps != null) {
										AppInstalledReceiver.this.apps.clear();
										AppInstalledReceiver.this.apps = null;
									}
									//Procesamos al siguiente usuario
									processUser(index+1, users);
								}				
							});
						}
					});
				}
			});		
		} else {
			// Reached once every user is done, or at once when the user list is empty.
			this.context = null;
		}
	}
}
