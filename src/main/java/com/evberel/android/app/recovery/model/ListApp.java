package com.evberel.android.app.recovery.model;

import android.content.Context;

import com.android.arsnova.utils.storage.ArsNovaDatabase;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ListApp is a list of app which may be installed on a device, it's
 * loaded from a database.
 */
public final class ListApp {

    @Expose
    protected List<App> apps;

    /**
     * <p>
     * Create a new listapp with default information.
     * </p>
     */
    public ListApp() {
        apps = new ArrayList<App>();
    }

    public ListApp(final int c) {
        // Reserves 10 slots more than requested. A value of c below -10 throws
        // IllegalArgumentException.
        apps = new ArrayList<App>(c + 10);
    }

    /**
     * <p>
     * Deleting a ListApp on a database.
     * </p>
     */
    public static boolean delete(Context context, int remoteUserID) {
        // Each remote user has a separate stored list, keyed by a fixed prefix followed by the
        // user id.
        return ArsNovaDatabase.delete("PDLPListApp" + remoteUserID, context);
    }

    /**
     * <p>
     * Deleting an App on a ListApp on a database.
     * </p>
     */
    public static void deleteApp(Context context, int remoteUserID, String PackageName) {
        ListApp apps = load(context, remoteUserID);

        int index = -1;
        for (int i = 0, l = apps.size(); i < l; ++i) {
            // Removes only the first matching package. Every entry must have a non-null package
            // name.
            if (apps.get(i).getPackageName().equals(PackageName)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            apps.getApps().remove(index);
        }
        save(apps, remoteUserID, context);
    }

    public static ListApp getAllInstalledApplications(Context context) {
        // TODO
        return new ListApp();
    }

    public static ListApp getAllInstalledApplicationsForHash(Context context) {
        // TODO
        return new ListApp();
    }

    /**
     * <p>
     * Retrieving the ListApp type attached to this class.
     * </p>
     */
    public static Type getType() {
        // The anonymous subclass keeps the generic type, so the database can deserialize it with
        // Gson.
        return new TypeToken<ListApp>() {
        }.getType();
    }

    /**
     * <p>
     * Loading the ListApp on the device, under the name
     * "PDLPListApp<remoteUserID>".
     * </p>
     */
    public static ListApp load(Context context, int remoteUserID) {
        final ListApp appList = new ListApp();

        ListApp listApp = (ListApp) ArsNovaDatabase.load("PDLPListApp" + remoteUserID, ListApp.getType(), context);

        // A missing or unreadable stored list gives an empty list, never null.
        return (listApp != null) ? listApp : new ListApp();
    }

    public static boolean save(final ListApp listApp, int remoteUserID, Context context) {
        // TODO
        return false;
    }

    public static boolean save(final String serverResponse, Context context, int mRemoteUserID) {
        // TODO
        return false;
    }

    /**
     * <p>
     * Adding a new App to ListApp.
     * </p>
     */
    public void add(App app) {
        apps.add(app);
    }

    /**
     * Every entry must be an AppInstalled, or the cast throws ClassCastException. The first entry
     * must not be a sub app. For example, [Maps, sub Navigation] becomes [Maps with name
     * "Maps;Navigation"].
     */
    public void concatPackageNameDoublons() {
        List<App> temp = new ArrayList<App>();
        for (int i = 0; i < apps.size(); i++) {
            if (((AppInstalled) apps.get(i)).isSubApp()) {
                // Ce n'est pas une application on rajoute sont Name a la suite
                // de la derniere application ajouter.
                temp.get(temp.size() - 1)
                        .setDisplayedName(temp.get(temp.size() - 1).getDisplayedName() + ";" + apps.get(i).getDisplayedName());
            } else {// c'est une nouvelle application
                temp.add(apps.get(i));
            }
        }
        // Replaces the list object, so references taken earlier from getApps() do not see the
        // merge.
        apps = temp;

    }

    public App get(int i) {
        return apps.get(i);
    }

    /**
     * <p>
     * Retrieving the app list.
     * </p>
     */
    public List<App> getApps() {
        return apps;
    }

    /**
     * <p>
     * Setting the app list.
     * </p>
     */
    public void setApps(List<App> appList) {
        this.apps = appList;
    }

    /**
     * <p>
     * Returning the amount of apps in the list.
     * </p>
     */
    public int size() {
        return apps.size();
    }

}
