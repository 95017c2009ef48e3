package com.evberel.android.app.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.evberel.android.app.core.Session;

import java.util.List;

/**
 * Listene les notifications et les detruit si l'applicaiton qui les lances est bloquee
 */
@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {

    /**
     * Annule la notification consernée, si possible
     * @param statusBarNotification
     * 		notification à suprimer
     */
    private void cancelStatusBarNotification(StatusBarNotification statusBarNotification) {
        // Before API 21 a notification is addressed by package, tag and id; from 21 on the single
        // key is used instead.
        if (android.os.Build.VERSION.SDK_INT < 21) cancelNotification(statusBarNotification.getPackageName(), statusBarNotification.getTag(), statusBarNotification.getId());
        else cancelNotification(statusBarNotification.getKey());
    }

    /**
     * Lance le service
     * @param context
     * 		contexte
     */
    public static void start(Context context) {
        if(context == null) return;
        // When isMarshmallow() is false, the service is never started from here.
        if (!MarshmallowUtils.isMarshmallow()) return;

        context.startService(new Intent(context, NotificationService.class));
    }

    /**
     * Arrete le service
     * @param context
     * 		contexte
     */
    public static void stop(Context context) {
        if(context == null) return;
        context.stopService(new Intent(context, NotificationService.class));
    }

    /**
     * Surcharge de la methode d'origine appellée lorsque la notification passe
     * @param statusBarNotification
     * 		notification qui passe
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification statusBarNotification) {

        //Récuperation du nom du package de l'application qui a posté la notification
        final String packageName = statusBarNotification.getPackageName();
        final Session session = Session.getInstance(this);

        //On annule la notifiaction si on doit être à la maison
        if(session.shouldHome()) cancelStatusBarNotification(statusBarNotification);

        // Below this point the app's own notifications are never cancelled.
        if("com.evberel.android.app".equals(packageName)) return;

        //On annule la notification si l'application qui l'a posté est bloquée
        if(session.shouldRun()) {

            // Without a user id there is no app list to check against, so the notification is
            // kept.
            if(session.getUserId() != null && !session.getUserId().isEmpty()) {

                // The list arrives in a callback, so cancellation may happen after this method has
                // returned.
                LoadIO.getInstance(this).loadAppList(session.getUserId(), false, new LoadContract.AppListLoadedListener() {

                    @Override
                    public void onAppListLoaded(List<App> appList) {

                        for (App app : appList) {
                            if (app.getPackageName().equals(packageName)) {
                                // Cancelled when the app is not allowed, or when restrictions are
                                // active and the app is not critical.
                                if (!app.isAllowed() || (session.isRestricted() && !app.isCritical())) {
                                    cancelStatusBarNotification(statusBarNotification);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Surcharge de la methode d'origine appellée quand une notification est suprimée
     * @param statusBarNotification
     * 		notification qui passe
     */
    @Override
    public void onNotificationRemoved(final StatusBarNotification statusBarNotification) {
    }
}
