/*
 * Shows the Secure Space as a full-screen window drawn over other apps, listing the apps the
 * session user may open. onCreate inflates the layout and adds it to the WindowManager as a
 * non-focusable, match-parent window. It then builds the grid through initGridView and only then
 * registers three receivers, and onDestroy undoes each of these steps. Each load fills the grid
 * twice: first from the offline copy, then again when LoadIO calls back onAppListLoaded, which
 * filters the apps, adds the "wal" and "set" entries, sorts the list and hands it to the adapter.
 * A tap goes through onClick, which opens an app, the wallpaper flow, settings or home, and then
 * stops the service.
 */
package com.evberel.android.app.ui.services;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.arsnova.utils.apps.AppUtil;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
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
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.Properties;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.activities.HomeActivity;
import com.evberel.android.app.utils.Wallpaper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Servicio que muestra el Espacio Seguro como una ventana superpuesta.
 */
public class SecureSpaceOverlayService extends Service implements View.OnClickListener, LoadContract.AppListLoadedListener {

    /**
     * Action heard by logoutReceiver; on receipt the overlay reloads or closes depending on the
     * secure_space flag of whoever is logged in at that moment.
     */
    public static final String REFRESH_SECURE_SPACE_KEY = "REFRESH_SECURE_SPACE_KEY";
    /**
     * Action heard by wallpaperReceiver; any broadcast with it reapplies the background.
     */
    public static final String LAUNCHER_APP_SECURE_SPACE_KEY = "LAUNCHER_APP_SECURE_SPACE_KEY";
    protected final boolean critical = false;
    protected LinearLayout zone = null;
    protected GridView gridView; // Listado de aplicaciones.
    protected AppsAdapter adapter;
    /**
     * Last filtered list given to the adapter; onClick's wallpaper branch searches it for
     * installed gallery packages.
     */
    protected ArrayList<App> appListToDisplay;
    protected TextView tvTitle;
    protected PackageManager packageManager;
    protected int pl = 3;
    private View overlayView;
    private WindowManager windowManager;
    private boolean pendingRefresh;

    // Receptor solicitud de refresco.
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            // The session is fetched on every broadcast, so the flag checked belongs to the
            // current user, not to the user the overlay was built for.
            Session session = Session.getInstance(context);

            // Se verifica si se la nueva sesi√≥n puede acceder al espacio seguro.
            boolean userHasSecureSpace = Local.loadBoolean(context, session.getUserId(), "secure_space");

            if (!userHasSecureSpace) {
                // As√≠ que se est√° tratanto de relanzar el espacio seguro para un nuevo usuario, pero el
                // nuevo usuario no posee el permiso o ha cambiado de perfil painsestodeadulto.
                // Nos vamos al m√≥vil y asi se destruye la actividad.
                HomeActivity.start(context);
                // stopSelf leads to onDestroy, which restores the status bar, unregisters all
                // three receivers and removes the overlay window.
                SecureSpaceOverlayService.this.stopSelf();

            } else {
                // As√≠ que se est√° tratando de relanzar el espacio seguro para el mismo usuario
                // o un nuevo usuario del perfil painsestodeadulto.
                SecureSpaceOverlayService.this.loadAppList();
            }
        }
    };
    private final BroadcastReceiver pushConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same string serves as the action and as the extra key; the extra names which
            // setting was edited, and only an edit of secure_space is acted on.
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals("com.quavomex.android.lib.parentalcontrol.utils.PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED")) {
                String param = intent.getStringExtra(
                        "com.quavomex.android.lib.parentalcontrol.utils.PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED"
                );

                if (param != null && param.equals("secure_space")) {
                    boolean hasSecureSpace = Local.loadBoolean(context, Session.getInstance(context).getUserId(), "secure_space");

                    // Si se ha desactivado el espacio seguro, se cierra el servicio;
                    // si no, se recarga el listado de aplicaciones.
                    if (!hasSecureSpace) SecureSpaceOverlayService.this.stopSelf();
                    else SecureSpaceOverlayService.this.loadAppList();
                }
            }
        }
    };
    /**
     * The intent is ignored because applyWallpaper reads the wallpaper choice from local storage,
     * not from the broadcast.
     */
    private final BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SecureSpaceOverlayService.this.applyWallpaper();
            SecureSpaceOverlayService.this.pendingRefresh = false;
        }
    };

    public SecureSpaceOverlayService() {

    }

    /**
     * Método para mostrar un diálogo que permite solicitar al tutor una aplicación de galería.
     */
    private void showGalleryRequestDialog() {
        AlertDialog dialog;
        try {
            // The dialog is built on the Service context, which has no activity window, so its
            // window gets a system type before show().
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SecureSpaceOverlayService.this);
            dialogBuilder.setTitle(getResources().getString(R.string.ad_gallery_request_title));

            dialogBuilder.setCancelable(false);
            dialogBuilder.setIcon(R.drawable.ic_app_wallpaper);

            dialogBuilder.setMessage(getResources().getString(R.string.ad_gallery_request_content));

            dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Only the first gallery app found is requested; if there is none, tapping Yes
                    // does nothing, not even the toast.
                    ResolveInfo requestedGallery = AppUtil.getFirstGalleryApp(SecureSpaceOverlayService.this);

                    if (requestedGallery == null) {
                        return;
                    }

                    final String userId = Session.getInstance(SecureSpaceOverlayService.this).getUserId();

                    final RequestedApp requestedApp =
                            new RequestedApp(requestedGallery.activityInfo.packageName,
                                    requestedGallery.activityInfo.name);

                    // Read-modify-write: the stored requested list is loaded, the gallery app
                    // appended and the whole list saved; a null list starts a new one, and
                    // repeated taps append the same app again.
                    LoadIO.getInstance(SecureSpaceOverlayService.this)
                            .loadRequestedApps(userId, false, new LoadContract.RequestedAppsLoadedListener() {
                                @Override
                                public void onRequestedAppsLoaded(List<RequestedApp> requestedApps) {
                                    if (requestedApps != null) {
                                        requestedApps.add(requestedApp);

                                    } else {
                                        requestedApps = new ArrayList<>();
                                        requestedApps.add(requestedApp);
                                    }

                                    SaveIO.getInstance(SecureSpaceOverlayService.this)
                                            .saveRequestedApps(userId, requestedApps, true, null);
                                }
                            });

                    // The toast appears as soon as the load is started, before the callback saves
                    // anything.
                    Toast.makeText(SecureSpaceOverlayService.this, getResources().getString(R.string.toast_app_request_at_least_one), Toast.LENGTH_LONG).show();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            // Creamos el AlertDialog
            dialog = dialogBuilder.create();
            dialog.getWindow().setType(Properties.getLayoutFlagSystem());
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog ends in this toast instead of
            // propagating out of onClick.
            Toast.makeText(this, getResources().getString(R.string.activity_secure_space_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void applyWallpaper() {
        String userId = Session.getInstance(this).getUserId();
        // The flag defaults to false, so a user with nothing stored gets the bundled default
        // background.
        boolean hasWallpaper = Local.loadBoolean(this, userId, "hasWallpaper", false);

        if (hasWallpaper) {
            // userId must be numeric or parseInt throws; if no drawable comes back, the current
            // background is left as it is.
            Drawable wallpaper = Wallpaper.getWallpaperToDisplay(this, Integer.parseInt(userId));

            if (wallpaper != null) {
                // setBackground exists from API 16; older devices use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    zone.setBackground(wallpaper);
                else
                    zone.setBackgroundDrawable(wallpaper);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                zone.setBackground(getResources().getDrawable(R.drawable.wallpaper_default));
            else
                zone.setBackgroundDrawable(getResources().getDrawable(R.drawable.wallpaper_default));
        }
    }

    /**
     * Método que carga el listado de aplicaciones, primero de forma offline y
     * después mediante LoadIO.
     */
    private void loadAppList() {
        Session session = Session.getInstance(this);
        session.isFiltered();

        // The offline list is shown at once so the grid is not empty while the remote load runs;
        // that load reports back to onAppListLoaded and replaces the list a second time.
        List<App> appList = LoadIO.getInstance(this).loadAppListOffline(session.getUserId());
        onAppListLoaded(appList);
        LoadIO.getInstance(this).loadAppList(session.getUserId(), false, this);
    }

    /**
     * Método para efectuar el registro de los receivers.
     */
    private void registerReceivers() {
        registerLocalReceiver(logoutReceiver, new IntentFilter(REFRESH_SECURE_SPACE_KEY));
        registerLocalReceiver(wallpaperReceiver, new IntentFilter(LAUNCHER_APP_SECURE_SPACE_KEY));
        registerLocalReceiver(pushConfigReceiver, new IntentFilter("com.quavomex.android.lib.parentalcontrol.utils.PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED"));
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 the receivers are registered as not exported, so other apps cannot
        // deliver these actions to the overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Each receiver must still be registered or unregisterReceiver throws; all three are
     * registered at the end of onCreate.
     */
    private void unregisterReceivers() {
        unregisterReceiver(logoutReceiver);
        unregisterReceiver(wallpaperReceiver);
        unregisterReceiver(pushConfigReceiver);
    }

    /**
     * M√©todo de arranque.
     */
    public static boolean start(Context context) {
        // Returns false without starting anything when there is no context or, from Marshmallow
        // on, no permission to draw overlays; true only means the start request was sent.
        if (context == null) {
            return false;
        }
        if (MarshmallowUtils.isMarshmallow()) {
            boolean canDrawOverlays = MarshmallowUtils.isOverlayEnabled(context);
            if (!canDrawOverlays) {
                return false;
            }
        }

        Intent service = new Intent(context, SecureSpaceOverlayService.class);
        context.startService(service);

        return true;
    }

    /**
     * M√©todo para inicializar el GridView para cargar el listado de aplicaciones.
     */
    protected void initGridView() {
        // Needs overlayView already inflated, and zone must be set before applyWallpaper, which
        // writes its background.
        packageManager = getPackageManager();

        zone = (LinearLayout) overlayView.findViewById(R.id.zone);
        applyWallpaper();

        this.gridView = (GridView) overlayView.findViewById(R.id.gridView1); // Referencia objeto 'gridView'
        this.tvTitle = (TextView) overlayView.findViewById(R.id.tvTitle); // Referencia objeto 'tvTitle'
        // The adapter starts empty; loadAppList fills it.
        this.adapter = new AppsAdapter(new ArrayList<App>()); // Instanciamos el adaptador

        if (this.gridView != null) { // Si 'gridView' no sea null...
            this.gridView.setAdapter(this.adapter); // Se asigna el adaptador al gridView para mostrar datos.
        }

        // The list is loaded only after the adapter is attached, so both onAppListLoaded calls
        // find gridView and adapter set.
        this.loadAppList();
    }

    /**
     * M√©todo para lanzar una aplicaci√≥n
     *
     * @param appToLaunch App a lanzar
     */
    protected void launchApplication(App appToLaunch) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher activity; the
            // NullPointerException lands in the catch, skipping this stopSelf, though onClick
            // still stops the service afterwards.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appToLaunch.getPackageName());
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(launchIntent);

            stopSelf();
        } catch (Exception | Error ex) {
            Toast.makeText(this, getResources().getString(R.string.activity_secure_space_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAppListLoaded(List<App> payload) {
        // This list is replaced even for a null or empty payload, and the adapter is given the
        // new list in both cases.
        appListToDisplay = new ArrayList<>();

        // A null or empty payload shows an empty grid with no wallpaper or settings entry and
        // leaves the title unchanged.
        if (payload != null && !payload.isEmpty()) {

            for (App app : payload) {
                // Se muestran las aplicaciones que est√©n permitidas, pero en caso que
                // el usuario se encuentre restringido, solo se muestra la aplicaci√≥n
                // en caso que sea cr√≠tica.
                if (app.isAllowed() && (!Session.getInstance(this).isRestricted() || app.isCritical())) {
                    appListToDisplay.add(app);
                }
            }

            // Se a√±ade manualmente las aplicaciones de wallpaper y settings.
            App wallpaper = new App("wal",
                    getResources().getString(R.string.secure_space_activity_wallpaper_app_name),
                    true, false, true, false);
            // "wal" and "set" are not real packages; getView and onClick recognise these names and
            // give them their own icons and actions.
            appListToDisplay.add(wallpaper);

            App settings = new App("set",
                    getResources().getString(R.string.secure_space_activity_settings_app_name),
                    true, false, true, false);
            appListToDisplay.add(settings);

            if (this.tvTitle != null) this.tvTitle.setText(getResources().getString(R.string.secure_space_activity_allowed_apps));

            // Sorting uses App's natural order, so the two added entries are placed by that order
            // rather than kept at the end.
            Collections.sort(appListToDisplay);

            // The adapter keeps this list object itself; the next load builds a new list instead
            // of clearing this one.
            if (this.gridView != null && this.adapter != null) this.adapter.setData(appListToDisplay);

            Logger.log("test");
        } else if (this.gridView != null && this.adapter != null) {
            this.adapter.setData(appListToDisplay);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On Click.
     *
     * @param v View del evento.
     */
    public void onClick(View v) {
        // Handles taps on item icons (logoApp) and on the logout image; any other id falls through
        // to the final stopSelf.
        switch (v.getId()) {
            case R.id.logoApp:
                // getView sets this tag to the App bound at that grid position.
                App selectedApp = (App) v.getTag();

                if (selectedApp == null) return;

                // Inner apps are checked first, so their package names never reach the "wal",
                // "set" or normal launch branches.
                if (InnerAppHelper.isInnerApp(selectedApp.getPackageName()))
                    InnerAppHelper.launchWithPackage(selectedApp.getPackageName(), this);

                    // El usuario asociado al Espacio Seguro ha seleccionado el wallpaper app,
                // se debe lanzar el wallpaperpicker.
                else if (selectedApp.getPackageName().equals("wal")) {
                    boolean walpaperAppExists = false;
                    List<ResolveInfo> galleryApps = AppUtil.getGalleryApps(SecureSpaceOverlayService.this);

                    if (galleryApps != null) {
                        int sizeGalleryApps = galleryApps.size();
                        int sizeAppLists = appListToDisplay.size();

                        // Sets the flag when any installed gallery app's package is also in the
                        // displayed list.
                        for (int i = 0; i < sizeGalleryApps; i++) {

                            for (int j = 0; j < sizeAppLists; j++) {
                                if (appListToDisplay.get(j).getPackageName().equals(galleryApps.get(i).activityInfo.packageName)) {
                                    walpaperAppExists = true;
                                    break;
                                }
                            }
                        }

                        // stopSelf only asks the system to end the service, so the code below
                        // still runs in this call.
                        stopSelf();

                    } else {
                        Intent launchIntent = new Intent(SecureSpaceOverlayService.this, LauncherActivity.class);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        stopSelf();
                    }

                    // As√≠ que existe una app m√°s o menos fiable que clasificamos como galer√≠as,
                    // pero se debe buscar de forma expl√≠cita si en alguna de las im√°genes existe
                    // dicha aplicaci√≥n en el listado adquirido con bbdd remota o local.
                    if (walpaperAppExists) {
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service
                        // context.
                        Intent launchIntent = new Intent(SecureSpaceOverlayService.this, LauncherActivity.class);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);

                        // No hay ninguna aplicación de galería instalada en el terminal.
                    } else if (galleryApps == null || galleryApps.size() == 0) {
                        // With no gallery app on the device the user only gets this toast.
                        Toast.makeText(SecureSpaceOverlayService.this, getResources().getString(R.string.secure_space_activity_wallpaper_gallery_needed), Toast.LENGTH_LONG).show();

                        // Generamos un Intent para poder lanzar las aplicaciones de la galer√≠a.
                        Intent launchIntent = new Intent(SecureSpaceOverlayService.this, LauncherActivity.class);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    } else {
                        // Gallery apps are installed but none is in the allowed list, so the user
                        // is offered to request one.
                        SecureSpaceOverlayService.this.showGalleryRequestDialog();

                    }

                    // El usuario asociado al Espacio Seguro ha seleccionado el settings app,
                    // se debe lanzar los settings del terminal.
                } else if (selectedApp.getPackageName().equals("set")) {
                    SettingsSystemActivity.startMe(this, 2, SettingsSystemActivity.class);

                } else {
                    launchApplication(selectedApp);
                }
                break;
            case R.id.activity_secure_space_logout:
                // The logout image sends the user to HomeActivity; the stopSelf below then closes
                // the overlay.
                HomeActivity.startForced(this);
                break;
            default:
                break;
        }

        // Runs after every tap, whichever branch was taken.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Status bar expansion stays blocked for the life of the overlay; onDestroy re-enables it.
        HomeActivity.preventStatusBarExpansion(this);

        windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        overlayView = inflater.inflate(R.layout.fragment_secure_space, null);

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        // MATCH_PARENT both ways covers the screen; FLAG_NOT_FOCUSABLE keeps key input away from
        // this window while touches still reach it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.MATCH_PARENT
                , Properties.getLayoutFlagPhone()
                , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.TRANSPARENT);

        windowManager.addView(overlayView, params);
        ImageView imgLogout = (ImageView) overlayView.findViewById(R.id.activity_secure_space_logout);
        imgLogout.setOnClickListener(SecureSpaceOverlayService.this);

        // The grid and zone exist before the receivers are registered, so no broadcast can reach
        // applyWallpaper or loadAppList before zone is set.
        initGridView();
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        // Status bar first, then receivers, then the window, reversing the order of onCreate.
        HomeActivity.enableStatusBarExpansion(this);
        unregisterReceivers();

        super.onDestroy();
        if (overlayView != null)
            windowManager.removeView(overlayView);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for Back or Home on key down and true for every other key or action.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adaptador de aplicaciones.
     */
    protected class AppsAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private List<App> apps = new ArrayList<>();

        public AppsAdapter(List<App> pApps) {
            // The adapter keeps the given list itself; setData swaps in later lists the same way.
            this.apps = pApps;
            inflater = LayoutInflater.from(SecureSpaceOverlayService.this);
        }

        public int getCount() {
            return apps.size();
        }

        public Object getItem(int position) {
            return apps.get(position);
        }

        public long getItemId(int position) {
            // Ids are positions, so they change whenever setData brings a new order.
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            TagHolder holder;
            // A new item view is inflated only when none is recycled; its click listener and
            // holder are attached once, at creation.
            if (view == null) {
                view = inflater.inflate(R.layout.secure_space_activity_item, null);
                holder = new TagHolder();
                holder.logoView = (ImageView) view.findViewById(R.id.logoApp);
                holder.logoView.setOnClickListener(SecureSpaceOverlayService.this);
                holder.nameView = (TextView) view.findViewById(R.id.nameApp);
                view.setTag(holder);
            } else {
                holder = (TagHolder) view.getTag();
            }

            try {
                App app = apps.get(position);

                // The two added entries use bundled icons; real apps use the icon from AppUtils,
                // falling back to a Picasso download.
                switch (app.getPackageName()) {
                    // App de wallpaper.
                    case "wal":
                        holder.logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_app_wallpaper));
                        break;

                    // App de settings.
                    case "set":
                        holder.logoView.setImageDrawable(getResources().getDrawable(R.drawable.ic_app_settings));
                        break;

                    // Apps de uso normal.
                    default:
                        Drawable icon = AppUtils.getAppIcon(SecureSpaceOverlayService.this, app.getPackageName(), InnerAppHelper.getInnerApps(SecureSpaceOverlayService.this));

                        if (icon != null) holder.logoView.setImageDrawable(icon);
                        else {
                            try {
                                // If Picasso's classes are missing at runtime, the
                                // NoClassDefFoundError is only logged and the icon stays
                                // unchanged.
                                Picasso.with(SecureSpaceOverlayService.this)
                                        .load(IconUtils.getURL(Properties.redirect("http://filter.example"), app.getPackageName()))
                                        .into(holder.logoView);
                            } catch (NoClassDefFoundError e) {
                                Logger.log("Picasso load fail with error: " + e.getMessage());
                            }
                        }
                }

                holder.nameView.setText(app.getName());
                // onClick reads this tag to know which App was tapped.
                holder.logoView.setTag(app);

            } catch (Exception e) {
                // Any binding failure leaves the recycled view showing its old content and asks
                // the grid to redraw.
                viewGroup.invalidate();
            }

            return view;
        }

        /**
         * Replaces the list reference and tells the grid to rebind every visible item.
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
