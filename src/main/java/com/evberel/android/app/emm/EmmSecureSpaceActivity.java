/*
 * Shows a kiosk-style launcher grid of the apps allowed in lock task mode, and pins itself with
 * startLockTask when started. On each resume it registers a broadcast receiver and rebuilds the
 * grid. refreshAppList reads a cached JSON app list, keeps only installed packages, passes them
 * plus one fixed package to DevicePolicyManager.setLockTaskPackages, sorts them and hands them to
 * AppsAdapter. The static refresh method sends the broadcast that repeats this rebuild, or unpins
 * and closes the activity once EMM lock task mode is off.
 */
package com.evberel.android.app.emm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.IconUtils;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Properties;
import com.evberel.android.app.core.Session;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Secure Space Activity: shows to user applications that are whitelisted in EMM mode
 */
public class EmmSecureSpaceActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in initGridView; refreshAppList and launchApplication fetch their own
     * PackageManager instead of reading this field.
     */
    protected PackageManager packageManager;
    /**
     * Root layout that applyWallpaper paints; it stays null until initGridView runs.
     */
    protected LinearLayout zone = null;
    protected GridView gridView;
    protected AppsAdapter adapter;
    protected TextView tvTitle;
    /**
     * Replaced by a new list on every refreshAppList, and that same list object is handed to the
     * adapter.
     */
    protected List<App> appListToDisplay;

    //filter broadcast ref
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Runs only while registered, between onResume and onPause, so broadcasts sent while the
        // activity is paused are not received.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null){ return;}
            // While still in EMM lock task mode the whitelist may have changed, so the grid is
            // rebuilt; otherwise the pin is released before finishing.
            if (PDLPApp.isEMMLockTaskMode(context)){
                refreshAppList();
            } else{
                EmmSecureSpaceActivity.this.stopLockTask();
                finish();
            }
        }
    };

    /**
     * Sets the default wallpaper as background of the zone layout, using setBackground on API 16
     * and up and the deprecated setter below it; any exception is swallowed and leaves the
     * background unchanged.
     */
    @SuppressWarnings("deprecation")
    private void applyWallpaper() {
        try {
            Drawable drawable = getDrawable(R.drawable.wallpaper_default);
            if (drawable != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    zone.setBackground(drawable);
                } else {
                    zone.setBackgroundDrawable(drawable);
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Reaches an activity instance only if its receiver is registered; the action string must
     * match the filter in registerRefreshReceiver.
     */
    public static void refresh(Context ctx) {
        if (ctx == null){ return;}
        Intent intent = new Intent("REFRESH_EMM_SECURE_SPACE_KEY");
        ctx.sendBroadcast(intent);
    }

    public static void start(Context ctx) {
        if (ctx == null){ return;}
        ctx.startActivity(new Intent(ctx, EmmSecureSpaceActivity.class));
    }

    /**
     * Refresh the content of activity: apps in whitelist
     */
    private void refreshAppList() {
        //1. get list from cache
        appListToDisplay = new ArrayList<App>();
        // A null result from loadListFromJson, such as when nothing is stored, falls back to an
        // empty list so the sort and adapter calls below still work.
        String json = Local.loadString(EmmSecureSpaceActivity.this, "EMM_LOCK_TASK_MODE_APPS");
        appListToDisplay = App.loadListFromJson(json);
        if (appListToDisplay == null) {
            appListToDisplay = new ArrayList<App>();
        }
        // Below Lollipop the cached list is shown as it is, with no install check and no lock task
        // whitelist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //2. check right of app to launch apps
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Without the policy service the method returns here, leaving the title and adapter
            // untouched.
            if (dpm == null) { return; }
            // Admin component passed to setLockTaskPackages, which requires this component to be
            // the device owner.
            ComponentName me = new ComponentName(EmmSecureSpaceActivity.this, DeviceAdminReceiver.class);
            //validate installed apps first
            List<String> packages = new ArrayList<String>();
            //also remove from 'appListToDisplay' apps that are not installed
            List<App> realAppListToDisplay = new ArrayList<App>();
            // Example: a cached list [A, B] where B is not installed gives packages [A] and
            // realAppListToDisplay [A], so B is neither whitelisted nor shown.
            for (App app : appListToDisplay) {
                PackageManager pm = getApplicationContext().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(app.getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    ai = null;
                }
                if (ai != null) {
                    // The label read from the installed package replaces whatever name came from
                    // the cache.
                    app.setName(String.valueOf(pm.getApplicationLabel(ai)));
                    packages.add(app.getPackageName());
                    realAppListToDisplay.add(app);
                }
            }
            //own package must stay allowed in lock task mode
            packages.add("com.evberel.pro.android.app");
            String[] pkg = new String[packages.size()];
            pkg = packages.toArray(pkg);

            // Replaces the whole whitelist on every refresh, so packages dropped from the cache or
            // uninstalled lose lock task permission.
            dpm.setLockTaskPackages(me, pkg);
            appListToDisplay = realAppListToDisplay;
        }
        tvTitle.setText("DeviceKeeper - Kiosk Mode");
        // The order comes from App's natural ordering.
        Collections.sort(appListToDisplay);
        // setData also notifies the grid so it redraws with the new list.
        if ((gridView != null) && (adapter != null)) {
            adapter.setData(appListToDisplay);
        }
    }


    /**
     * Empty override keeps the Back key from closing the kiosk screen.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * The Session is told not to run or go home and is stopped before any layout is set;
     * FEATURE_NO_TITLE has to be requested before setContentView or the request throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //stop the session
        Session.getInstance(this).setShouldRun(false);
        Session.getInstance(this).setShouldHome(false);
        Session.getInstance(this).stop();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_secure_space);
        //hide logout from secure space screen
        ImageView ivLogout = (ImageView) findViewById(R.id.activity_secure_space_logout);
        ivLogout.setVisibility(View.GONE);
        super.onCreate(savedInstanceState);
    }

    /**
     * Pairs with registration in onResume, so the receiver is never registered twice.
     */
    @Override
    protected void onPause() {
        unregisterRefreshReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume rebuilds views and the adapter from scratch, so installs or removals made
        // while paused show on return.
        registerRefreshReceiver();
        initGridView();
        super.onResume();
    }

    /**
     * Pinning happens on every start; the system pins without asking the user only when the
     * package is on the lock task whitelist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startLockTask();
    }

    /**
     * Needs the layout set by onCreate since it looks up views; an empty adapter is attached
     * before refreshAppList fills it.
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
        refreshAppList();
    }

    @Override
    public void onClick(View v) {
        // Only icon views get this activity as click listener in getView, and their tag holds the
        // App bound last.
        if (v.getId() == R.id.logoApp) {
            App app = (App) v.getTag();
            if (app == null) { return; }
            launchApplication(app);
        }
    }

    /**
     * Get the serialized app and launch it
     *
     * @param app package to launch
     */
    protected void launchApplication(App app) {
        // getLaunchIntentForPackage returns null for a package with no launcher activity; the
        // resulting NullPointerException from setAction lands in the catch and shows the error
        // toast.
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
        } catch (java.lang.Exception e) {
            Toast.makeText(EmmSecureSpaceActivity.this, getResources().getString(R.string.activity_secure_space_error), Toast.LENGTH_SHORT).show();
        } catch (java.lang.Error e) {
            Toast.makeText(EmmSecureSpaceActivity.this, getResources().getString(R.string.activity_secure_space_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter("REFRESH_EMM_SECURE_SPACE_KEY");
        registerReceiver(this.refreshReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered; it
     * is ignored so onPause cannot crash.
     */
    private void unregisterRefreshReceiver() {
        try {
            unregisterReceiver(this.refreshReceiver);
        } catch (IllegalArgumentException ignored) {
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds one icon and label per App and reuses item views through a holder kept in each view's
     * tag.
     */
    protected class AppsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private List<App> apps = new ArrayList<App>();

        class TagHolder {
            ImageView logoView;
            TextView nameView;
        }

        /**
         * Keeps the given list by reference rather than copying it.
         */
        public AppsAdapter(List<App> originalList) {
            this.apps = originalList;
            inflater = LayoutInflater.from(EmmSecureSpaceActivity.this);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return this.apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as id, so ids are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagHolder holder;
            // New item views get their holder and click listener once; recycled views reuse both
            // and only the bound App changes.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.secure_space_activity_item, null);
                holder = new TagHolder();
                holder.logoView = (ImageView) convertView.findViewById(R.id.logoApp);
                holder.logoView.setOnClickListener(EmmSecureSpaceActivity.this);
                holder.nameView = (TextView) convertView.findViewById(R.id.nameApp);
                convertView.setTag(holder);
            } else {
                holder = (TagHolder) convertView.getTag();
            }
            try {
                App app = apps.get(position);
                String packageName = app.getPackageName();
                // AppUtils is asked first, with the inner app list; only a null icon falls back to
                // downloading one from a URL built by IconUtils.
                Drawable drawable = AppUtils.getAppIcon(EmmSecureSpaceActivity.this, packageName, InnerAppHelper.getInnerApps(EmmSecureSpaceActivity.this));
                if (drawable != null) {
                    holder.logoView.setImageDrawable(drawable);
                } else {
                    try {
                        //Launches Picasso Download and sets logoView
                        String url = IconUtils.getURL(Properties.redirect("http://filter.example"), packageName);
                        Picasso.with(EmmSecureSpaceActivity.this)
                                .load(url)
                                .into(holder.logoView);
                    } catch (NoClassDefFoundError ex) {
                        // Catching NoClassDefFoundError means a Picasso class that cannot be
                        // loaded leaves the icon as it was instead of crashing.
                        Logger.log("Picasso load fail with error: " + ex.getMessage());
                    }
                }

                holder.nameView.setText(app.getName());
                // onClick reads this tag to know which app to launch, so it is overwritten on
                // every bind of a recycled view.
                holder.logoView.setTag(app);
            } catch (Exception e) {
                // Any failure while binding leaves the view with its previous content and asks the
                // parent to redraw.
                parent.invalidate();
            }
            return convertView;
        }

        /**
         * Change the content displayed by the adapter
         *
         * @param applications list
         */
        public void setData(List<App> applications) {
            // Keeps the caller's list by reference, then notifies the grid.
            apps = applications;
            notifyDataSetChanged();
        }
    }
}
