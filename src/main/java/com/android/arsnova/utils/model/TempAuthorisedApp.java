package com.android.arsnova.utils.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * An application that has been temporarily authorised. Such applications may be started
 * for a limited time.
 */
public class TempAuthorisedApp  {
    /**
     * Shared list, created on the first addApp call and null until then. Every read and write
     * happens while holding lock.
     */
    private static List<TempAuthorisedApp> authorisedApps;
    private static final Object lock = new Object();

    protected final String mPackageName;
    /**
     * Seconds since the epoch; addApp fills it from the current time divided by 1000.
     */
    protected final long mTimestamp;
    protected final long mMaxAllowed;
    protected final long mNotAllowed;

    /**
     * Constructor
     *
     * @param packageName   package name
     * @param timestamp     timestamp in sec, when authorised
     * @param maxAllowed    max valid time in sec
     * @param notAllowed    time, starting from maxAllowed, where temporary permission cannot be obtained
     *                      in another session; set to 0 to allow the authorisation upon request
     */
    public TempAuthorisedApp(final String packageName, final long timestamp,
                             final long maxAllowed, final long notAllowed) {
        super();
        mPackageName = packageName;
        mTimestamp   = timestamp;
        mMaxAllowed  = maxAllowed;
        mNotAllowed  = notAllowed;
    }

    /*
    Access to authorised app settings
     */

    /**
     * Add a new authorised app to list. If it had been already added, nothing
     * will happen.
     *
     * @param packageName   package name
     * @param maxAllowed    max valid time in sec
     * @param notAllowed    time, starting from maxAllowed, where temporary permission cannot be obtained
     *                      in another session; set to 0 to allow the authorisation upon request
     */
    public static void addApp(final String packageName, final long maxAllowed, final long notAllowed) {
        // Null names are never stored. The duplicate check inside the lock enters the same monitor
        // again, which is fine because Java monitors are reentrant. Only entries whose full window
        // is still open count as duplicates, so an expired entry does not block adding the app
        // again.
        if (packageName == null) return;

        //noinspection SynchronizationOnStaticField
        synchronized (lock) {
            // Prohibit adding if already in list
            if (TempAuthorisedApp.hasBeenAuthorised(packageName)) return;

            // Create a new instance and add to list
            final TempAuthorisedApp app = new TempAuthorisedApp(
                    packageName, Calendar.getInstance().getTimeInMillis() / 1000, maxAllowed, notAllowed);

            // Lazy creation; isTemporarilyAuthorised may later swap in a rebuilt list.
            if (authorisedApps == null) {
                authorisedApps = new ArrayList<>();
            }

            authorisedApps.add(app);
        }
    }

    /**
     * Returns the authorised app instance. May be null if no app found.
     *
     * @param packageName   package name of searched app
     *
     * @return              the stored instance, null if not found
     */
    public static TempAuthorisedApp getAuthApp(final String packageName) {
        if (packageName == null) return null;

        //noinspection SynchronizationOnStaticField
        synchronized (lock) {
            if (authorisedApps == null || authorisedApps.isEmpty()) return null;

            for (final TempAuthorisedApp app : authorisedApps) {
                // Check for time
                final long timeNow = Calendar.getInstance().getTimeInMillis() / 1000;
                // An entry is visible until timestamp + maxAllowed + notAllowed, with the end
                // excluded. Example: timestamp 1000, max 600, notAllowed 300 gives 1900. Expired
                // entries are only skipped here, not removed.
                if (app == null || (app.getTimestamp() + app.getMaxAllowed() + app.getNotAllowed()) <= timeNow) continue;

                // The first live entry with this name wins.
                if (packageName.equals(app.getPackageName())) return app;
            }
        }

        return null;
    }

    /**
     * Returns the limit of the authorised app instance, 0 if no app found.
     * If app found, the limit is returned in seconds.
     *
     * @param packageName   package name of searched app
     *
     * @return              the limit in seconds, 0 if app not found
     */
    public static long getAuthAppLimit(final String packageName) {
        final TempAuthorisedApp app = getAuthApp(packageName);
        // This is an absolute epoch second, not a duration: 1900 in the example above.
        return (app == null) ? 0 : app.getTimestamp() + app.getMaxAllowed() + app.getNotAllowed();
    }

    /**
     * Checks if the PackageName is on the list of temporarily authorised apps (finished
     * or ongoing).
     *
     * @param packageName   the package name
     *
     * @return              true, if already authorised
     */
    public static boolean hasBeenAuthorised(final String packageName) {
        // True during the running phase and also during the following notAllowed phase.
        return (getAuthApp(packageName) != null);
    }

    /**
     * Checks if the PackageName is on the list of temporarily authorised apps (ongoing only).
     * At the time, all past authorisations will be removed.
     *
     * @param packageName   the package name
     *
     * @return              true, if already authorised
     */
    public static boolean isTemporarilyAuthorised(final String packageName) {
        if (packageName == null) return false;

        //noinspection SynchronizationOnStaticField
        synchronized (lock) {
            if (authorisedApps == null || authorisedApps.isEmpty()) return false;

            // Here will be stored the newly checked list
            final List<TempAuthorisedApp> list  = new ArrayList<>();
            // Here will be stored the status
            boolean isOngoing = false;

            // Rebuilds the list from entries whose full window is still open, then replaces the
            // old list. Expired entries are therefore pruned on every call, whatever the result.
            // The app is ongoing only before timestamp + maxAllowed. Example: at 1500 it is
            // ongoing; at 1700 it is kept but not ongoing.
            for (final TempAuthorisedApp app : authorisedApps) {
                // Check for time; add only if relevant
                final long timeNow = Calendar.getInstance().getTimeInMillis() / 1000;
                if (app != null && (app.getTimestamp() + app.getMaxAllowed() + app.getNotAllowed()) > timeNow) {
                    list.add(app);
                    // Check for time and package name
                    if ((app.getTimestamp() + app.getMaxAllowed()) > timeNow
                            && packageName.equals(app.getPackageName())) {
                        isOngoing = true;
                    }
                }
            }

            // Save the gathered information
            authorisedApps = list;

            return isOngoing;
        }
    }

    /**
     * Object comparison with package name check only
     * @param obj   class object
     * @return      true if package name of that app is matched
     */
    @Override
    public boolean equals(final Object obj) {
        // Only package names are compared. Entries with a null name are never equal.
        if (obj == null) return false;

        TempAuthorisedApp objApp;

        try {
            objApp = (TempAuthorisedApp) obj;
        } catch (final ClassCastException e) {
            return false;
        }

        // Compare with mPackageName
        return objApp.mPackageName != null && mPackageName != null && mPackageName.equals(objApp.mPackageName);
    }

    /*
     * Getter
     */

    public long getMaxAllowed() {
        return mMaxAllowed;
    }

    public long getNotAllowed() {
        return mNotAllowed;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
