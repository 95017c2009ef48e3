/*
 * Presents a full-screen grid of the apps the session's user may open, plus two built-in tiles:
 * "wal" for picking a wallpaper and "set" for system settings. Each onResume registers a broadcast
 * receiver and calls initGridView. That applies the saved wallpaper and loads the app list, first
 * from offline storage and then through LoadIO. Both loads land in onAppListLoaded, which filters,
 * sorts and hands the list to AppsAdapter. Tile taps go through onClick, and the wallpaper tile
 * drives a gallery pick, a portrait crop and a landscape crop through onActivityResult, during
 * which awaitingResult keeps onPause from finishing the activity.
 */
package com.evberel.android.app.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.arsnova.utils.apps.AppUtil;
import com.android.arsnova.utils.info.ScreenUtil;
import com.android.arsnova.utils.view.activity.SettingsSystemActivity;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.IconUtils;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.browser.BrowserAct;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.Properties;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.utils.Wallpaper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared base of the portrait and landscape subclasses; the static startMe chooses between them by
 * the current screen orientation.
 */
public class SecureSpaceActivity extends Activity implements
        View.OnClickListener, LoadContract.AppListLoadedListener {
    /**
     * Broadcast action sent by refresh() and matched by the filter in registerRefreshReceiver,
     * letting any component ask a resumed instance to reload its tiles.
     */
    final static public String REFRESH_SECURE_SPACE_KEY = "REFRESH_SECURE_SPACE_KEY";
    final protected boolean critical = false;
    /**
     * Latest filtered list built by onAppListLoaded; onClick also scans it to see whether a
     * gallery app is among the displayed tiles.
     */
    protected ArrayList<App> appListToDisplay;
    protected GridView gridView;
    protected AppsAdapter adapter;
    protected PackageManager packageManager;
    protected TextView tvTitle;
    /**
     * Root layout that receives the wallpaper drawable; initGridView assigns it before calling
     * applyWallpaper, which uses it without a null check.
     */
    protected LinearLayout zone = null;
    protected int pl = 3;
    /**
     * Image picked in the SELECT_PHOTO step and read again by both the portrait and the landscape
     * crop prompts.
     */
    private Uri wallpaperUri = null;
    /**
     * While registered, a refresh broadcast first checks the user's stored "secure_space" flag:
     * when it is false the activity returns to HomeActivity and finishes, otherwise it reloads the
     * app list.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            if (!Local.loadBoolean(context, Session.getInstance(context).getUserId(),
                    "secure_space")) {
                HomeActivity.start(context);
                finish();
                return;
            }
            reloadAppList();
        }
    };
    /**
     * True from the start of the gallery pick until the wallpaper flow ends by a cancel, a non-OK
     * result or the landscape crop result; while true, onPause does not finish the activity, so it
     * is still there to receive onActivityResult.
     */
    private boolean awaitingResult = false;

    /**
     * Shown when gallery apps exist on the device but none is among the displayed tiles. Yes
     * appends the first gallery app to the user's stored requested apps and shows a toast; No does
     * nothing.
     */
    private void showGalleryRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ad_gallery_request_title));
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_app_wallpaper);
        builder.setMessage(getResources().getString(R.string.ad_gallery_request_content));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo firstGalleryApp = com.android.arsnova.utils.apps.AppUtil.getFirstGalleryApp(SecureSpaceActivity.this);
                // When no gallery app resolves, the dialog just closes with no request saved and
                // no toast.
                if (firstGalleryApp == null) {
                    return;
                }

                final String userId = Session.getInstance(SecureSpaceActivity.this).getUserId();
                final RequestedApp requestedApp = new RequestedApp(firstGalleryApp.activityInfo.packageName, firstGalleryApp.activityInfo.name);
                // The existing requests are loaded and then saved back with the new entry
                // appended, so earlier requests are kept; nothing checks whether the same app is
                // already in the list.
                LoadIO.getInstance(SecureSpaceActivity.this).loadRequestedApps(userId, false, new LoadContract.RequestedAppsLoadedListener() {
                    @Override
                    public void onRequestedAppsLoaded(List<RequestedApp> requestedAppList) {
                        requestedAppList.add(requestedApp);
                        SaveIO.getInstance(SecureSpaceActivity.this).saveRequestedApps(userId, requestedAppList, true, null);
                    }
                });

                // Shown at once, without waiting for the load and save callbacks.
                Toast.makeText(
                        SecureSpaceActivity.this,
                        getResources().getString(
                                R.string.toast_app_request_at_least_one),
                        Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Looks up the wallpaper for the user id parsed as an int and sets it as the background of
     * zone; when no wallpaper is found the current background is left as it is. A user id that is
     * not numeric makes parseInt throw NumberFormatException.
     */
    private void applyWallpaper() {
        Drawable wallpaperToDisplay = Wallpaper.getWallpaperToDisplay(this, Integer.parseInt(Session.getInstance(this).getUserId()));
        if (wallpaperToDisplay != null) {
            // setBackground exists only from API 16 (Jelly Bean); older releases use
            // setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                zone.setBackground(wallpaperToDisplay);
            } else {
                zone.setBackgroundDrawable(wallpaperToDisplay);
            }
        }
    }

    /**
     * Fills the grid at once from the offline copy, then asks LoadIO for the list with this
     * activity as listener. onAppListLoaded therefore runs first with the offline list and again
     * on each callback, each call replacing the shown list.
     */
    private void reloadAppList() {
        Session session = Session.getInstance(SecureSpaceActivity.this);
        session.isFiltered();
        onAppListLoaded(LoadIO.getInstance(SecureSpaceActivity.this).loadAppListOffline(session.getUserId()));
        LoadIO.getInstance(SecureSpaceActivity.this).loadAppList(session.getUserId(), false, SecureSpaceActivity.this);
    }

    /**
     * Registered in onResume and removed in onPause, so refresh broadcasts reach the activity only
     * while it is in the foreground.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter(
                REFRESH_SECURE_SPACE_KEY);
        registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        unregisterReceiver(refreshReceiver);
    }

    /**
     * A null context is ignored. Only an instance that is currently resumed has the receiver
     * registered to act on the broadcast.
     */
    public static void refresh(final Context c) {
        if (c == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(REFRESH_SECURE_SPACE_KEY);
        c.sendBroadcast(intent);
    }

    /**
     * Starts the landscape subclass when the screen is landscape and the portrait one otherwise.
     * Any Exception or Error thrown in the try, whether from reading the orientation or from
     * starting the landscape variant, falls back to portrait.
     */
    public static void startMe(Context context) {
        try {
            int org = ScreenUtil.getCurrentOrientation(context);
            if (org == Configuration.ORIENTATION_LANDSCAPE) {
                SecureSpaceActivityLandscape.startMe(context);
            } else {
                SecureSpaceActivityPortrait.startMe(context);
            }
        } catch (Exception e) {
            SecureSpaceActivityPortrait.startMe(context);
        } catch (Error e) {
            SecureSpaceActivityPortrait.startMe(context);
        }
    }

    /**
     * Runs on every onResume, so each return to the front rebuilds the adapter with an empty list
     * and reloads the apps. gridView is null-checked, so a layout without gridView1 shows no
     * tiles; zone and tvTitle are used without checks.
     */
    protected void initGridView() {
        packageManager = getPackageManager();
        zone = (LinearLayout) findViewById(R.id.zone);
        applyWallpaper();
        gridView = (GridView) findViewById(R.id.gridView1);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        adapter = new AppsAdapter(new ArrayList<App>());
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }
        reloadAppList();
    }

    /**
     * When the package has no launch intent, getLaunchIntentForPackage returns null. The resulting
     * NullPointerException, like any other failure while starting, becomes a short error toast.
     */
    protected void launchApplication(App app) {
        try {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(app.getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.activity_secure_space_error), Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            Toast.makeText(this, getResources().getString(R.string.activity_secure_space_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drives the three-step wallpaper flow. A successful pick prompts for a portrait crop into
     * <userId>_p.jpg, a successful portrait crop prompts for a landscape crop of the same image
     * into <userId>_l.jpg, and the landscape result reapplies the wallpaper. For user "42" the
     * files are 42_p.jpg and 42_l.jpg. A non-OK result or a Cancel in either prompt clears
     * awaitingResult and ends the flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == Wallpaper.SELECT_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Makes sure the folder exists before a crop output file inside it is targeted.
                Wallpaper.createWallpaperFolder();
                File wallpaperDir = new File(Wallpaper.getWallpaperFolder());
                final File portraitFile = new File(wallpaperDir, Session.getInstance(SecureSpaceActivity.this).getUserId() + "_p.jpg");
                // Kept so the landscape crop after the portrait crop reuses the image picked here.
                wallpaperUri = data.getData();
                AlertDialog.Builder builder = new AlertDialog.Builder(SecureSpaceActivity.this);
                builder.setTitle(getResources().getString(R.string.ad_wallpaper_crop_portrait_title));
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.ad_wallpaper_crop_portrait_content));
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guards against a pick result that carried no data URI.
                        if (wallpaperUri != null && portraitFile != null) {
                            Wallpaper.launchCropActivity(wallpaperUri, Uri.fromFile(portraitFile), Wallpaper.CROP_RESULT_PORTRAIT, SecureSpaceActivity.this);
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        awaitingResult = false;
                    }
                });
                builder.show();
            } else {
                awaitingResult = false;
            }
        } else if (requestCode == Wallpaper.CROP_RESULT_PORTRAIT) {
            if (resultCode == RESULT_OK) {
                File wallpaperDir = new File(Wallpaper.getWallpaperFolder());
                final File landscapeFile = new File(wallpaperDir, Session.getInstance(SecureSpaceActivity.this).getUserId() + "_l.jpg");
                AlertDialog.Builder builder = new AlertDialog.Builder(SecureSpaceActivity.this);
                builder.setTitle(getResources().getString(R.string.ad_wallpaper_crop_landscape_title));
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.ad_wallpaper_crop_landscape_content));
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (wallpaperUri != null && landscapeFile != null) {
                            Wallpaper.launchCropActivity(wallpaperUri, Uri.fromFile(landscapeFile), Wallpaper.CROP_RESULT_LANDSCAPE, SecureSpaceActivity.this);
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        awaitingResult = false;
                    }
                });
                builder.show();
            } else {
                awaitingResult = false;
            }
        } else if (requestCode == Wallpaper.CROP_RESULT_LANDSCAPE) {
            if (resultCode == RESULT_OK) {
                // The portrait crop alone never changes the background; only a successful
                // landscape crop reapplies the wallpaper.
                applyWallpaper();
            }
            // Any landscape crop result clears the flag. Until then onPause keeps the
            // activity alive.
            awaitingResult = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps an app when it is allowed and, in a restricted session, only when it is also critical.
     * For example, in a restricted session an allowed non-critical app is dropped and an allowed
     * critical one is kept; outside restricted mode both are kept. The two built-in tiles are then
     * added, the list is sorted and it is handed to the adapter.
     */
    @Override
    public void onAppListLoaded(List<App> list) {
        appListToDisplay = new ArrayList<App>();
        for (App app : list) {
            if (app.isAllowed() && !(Session.getInstance(SecureSpaceActivity.this).isRestricted() && !app.isCritical()))
                appListToDisplay.add(app);
        }
        // Added after filtering, so these tiles appear regardless of restrictions; their package
        // names "wal" and "set" are the keys that onClick and the adapter switch on.
        App inapp = new App("wal", getResources().getString(R.string.secure_space_activity_wallpaper_app_name), true, false, true, false);
        appListToDisplay.add(inapp);
        inapp = new App("set", getResources().getString(R.string.secure_space_activity_settings_app_name), true, false, true, false);
        appListToDisplay.add(inapp);
        tvTitle.setText(getResources().getString(
                R.string.secure_space_activity_allowed_apps));
        // Relies on App's natural ordering, which decides every tile position, including where the
        // two built-in tiles land.
        Collections.sort(appListToDisplay);
        if (gridView != null && adapter != null) {
            adapter.setData(appListToDisplay);
        }
        Logger.log("test");
    }

    /**
     * Does nothing, so the back button cannot leave this screen through this path.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Handles tile icons, whose tag holds the App set in getView, and the logout button. A tile
     * for this app's own package opens the built-in browser, and inner apps go to InnerAppHelper.
     * "wal" starts the wallpaper flow, "set" opens system settings, and anything else is launched
     * as a regular app.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.logoApp) {// Clic sur une app
            App app = (App) v.getTag();
            if (app == null) {
                return;
            }
            if (app.getPackageName().equals(getPackageName())) {
                BrowserAct.start(this, null);
            } else if (InnerAppHelper.isInnerApp(app.getPackageName())) {
                InnerAppHelper.launchWithPackage(app.getPackageName(), this);
            } else if (app.getPackageName().equals("wal")) {
                // canLaunch becomes true when any gallery app's package matches a displayed tile.
                // For example, gallery apps [A, B] with B shown as a tile give true. The break
                // leaves only the inner loop, and the outer loop keeps going without changing the
                // result.
                List<ResolveInfo> galleryApps = com.android.arsnova.utils.apps.AppUtil.getGalleryApps(this);
                boolean canLaunch = false;
                if (galleryApps != null) {
                    int galleryAppCount = galleryApps.size();
                    int displayedAppCount = appListToDisplay.size();
                    for (int i = 0; i < galleryAppCount; i++) {
                        for (int j = 0; j < displayedAppCount; j++) {
                            if (appListToDisplay.get(j).getPackageName().equals(galleryApps.get(i).activityInfo.packageName)) {
                                canLaunch = true;
                                break;
                            }
                        }
                    }
                } else {
                    // With a null gallery list the picker is started without checking the
                    // displayed tiles.
                    Wallpaper.launchGalleryPickActivity(this);
                    awaitingResult = true;
                    return;
                }
                if (!canLaunch) {
                    // No gallery app on the device gives a toast, while gallery apps that exist
                    // but are not shown lead to the request dialog.
                    if (galleryApps == null || galleryApps.size() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.secure_space_activity_wallpaper_gallery_needed), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        showGalleryRequestDialog();
                        return;
                    }
                }
                Wallpaper.launchGalleryPickActivity(this);
                // onPause runs only after this click handler returns, so setting the flag after
                // the launch still takes effect in time.
                awaitingResult = true;
            } else if (app.getPackageName().equals("set")) {
                SettingsSystemActivity.startMe(this, 2, SettingsSystemActivity.class);
            } else {
                launchApplication(app);
            }
        } else if (id == R.id.activity_secure_space_logout) {// Deconnexion
            // The labels are swapped onto the buttons: the positive button reads No and only
            // closes the dialog, while the negative button reads Yes, goes to HomeActivity and
            // finishes this activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.ad_close_session_confirm_title));
            builder.setIcon(android.R.drawable.ic_lock_power_off);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.ad_close_ru_session_confirm_content));
            builder.setPositiveButton(getResources().getString(R.string.no),
                    null);
            builder.setNegativeButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HomeActivity.start(SecureSpaceActivity.this);
                            finish();
                        }
                    });
            builder.show();
        }
    }

    /**
     * The no-title feature must be requested before setContentView adds content. Grid setup is
     * left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_secure_space);

        ((ImageView) findViewById(R.id.activity_secure_space_logout))
                .setOnClickListener(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * A key-down of BACK or HOME returns false. Every other event, including other keys and
     * non-down actions, returns true as handled, and super.onKeyDown is never called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int eventaction = event.getAction();
        if (eventaction == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME))
            return false;

        return true;
    }

    /**
     * Unregisters the receiver on every pause, then finishes unless a wallpaper pick or crop is in
     * progress, so any other way of leaving the screen closes it.
     */
    @Override
    protected void onPause() {
        unregisterRefreshReceiver();
        if (!awaitingResult) {
            finish();
        }
        super.onPause();
    }

    /**
     * Mirrors onPause: the receiver is registered again and the grid is rebuilt on each resume.
     */
    @Override
    protected void onResume() {
        registerRefreshReceiver();
        initGridView();
        super.onResume();
    }

    /**
     * Grid adapter whose list is replaced as a whole by setData; item ids are simply positions.
     */
    protected class AppsAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        /**
         * Holds the list object it is given, not a copy; onAppListLoaded passes a freshly built
         * list on each load.
         */
        private List<App> apps = new ArrayList<App>();

        public AppsAdapter(List<App> apps) {
            inflater = LayoutInflater.from(SecureSpaceActivity.this);
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return this.apps.size();
        }

        @Override
        public Object getItem(int position) {
            return this.apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row once and attaches a TagHolder to it, and recycled rows reuse that holder.
         * The icon view gets the activity as its click listener and the App as its tag, which is
         * how onClick learns which tile was tapped.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TagHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.secure_space_activity_item, null);
                holder = new TagHolder();
                holder.logoView = (ImageView) convertView.findViewById(R.id.logoApp);
                holder.logoView.setOnClickListener(SecureSpaceActivity.this);
                holder.nameView = (TextView) convertView.findViewById(R.id.nameApp);
                convertView.setTag(holder);
            } else {
                holder = (TagHolder) convertView.getTag();
            }

            // Any exception while binding only invalidates the parent, and the row is returned
            // with whatever it showed before.
            try {
                // get data
                App app = apps.get(position);
                // A null package name makes the string switch throw NullPointerException, which
                // the catch below handles. The default branch is listed first but runs only when
                // neither "wal" nor "set" matches.
                switch (app.getPackageName()) {
                    default:
                        // Tries the installed or inner-app icon first; only when none is found is
                        // the icon fetched over the network with Picasso.
                        Drawable appIcon = AppUtils.getAppIcon(SecureSpaceActivity.this, app.getPackageName(), InnerAppHelper.getInnerApps(SecureSpaceActivity.this));
                        if (appIcon != null) {
                            holder.logoView.setImageDrawable(appIcon);
                        } else {
                            try {
                                Picasso.with(SecureSpaceActivity.this).
                                        load(IconUtils.getURL(Properties.redirect("http://iconserver.example"), app.getPackageName())).
                                        into(holder.logoView);
                            } catch(NoClassDefFoundError e) {
                                Logger.log("Picasso load fail with error: " + e.getMessage());
                            }
                        }
                        break;
                    case "wal":
                        holder.logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_app_wallpaper));
                        break;
                    case "set":
                        holder.logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_app_settings));
                        break;
                }

                holder.nameView.setText(app.getName());
                holder.logoView.setTag(app);
            } catch (Exception e) {
                parent.invalidate();
            }

            return convertView;
        }

        /**
         * notifyDataSetChanged makes the grid rebind its rows from the new list.
         */
        public void setData(List<App> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }

        class TagHolder {
            ImageView logoView;
            TextView nameView;
        }
    }
}
