/*
 * Runs the first-run setup wizard as a ViewPager of step fragments. Most steps check one device
 * condition: sign-in, runtime permissions, device admin, usage stats, VPN consent, battery
 * optimization, notification listener, overlay, default home app and a PIN. onCreate works out the
 * current home app, decides whether the launcher step applies and opens the first unmet step.
 * onResume, onPageSelected and dontUseLauncher call navigateToPage, which moves the pager back or
 * forward from live checks, while goToNextPage guards the Next action with a toast. The fragments
 * call back through WizardFragmentListener; onEndFinal saves the installation, recovers remote
 * users, then shows the device-owner and compatibility screens before MainActivity starts.
 */
package com.evberel.android.app.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.android.arsnova.utils.network.URLUtils;
import com.android.arsnova.utils.security.AdminDeviceHelper;
import com.quavomex.android.filtervpn.vpn.Command;
import com.quavomex.android.filtervpn.vpn.MyVpnService;
import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.model.Warning;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.DeviceIdHelper;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.deviceOwner.DeviceOwnerUtils;
import com.evberel.android.app.emm.SetupManagementActivity;
import com.evberel.android.app.knox.KnoxSecurity;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.safeguards.AdminReceiver;
import com.evberel.android.app.services.NotificationService;
import com.evberel.android.app.ui.adapters.WizardFragmentPagerAdapter;
import com.evberel.android.app.ui.fragments.WizardAdminFragment;
import com.evberel.android.app.ui.fragments.WizardAppDetectFragment;
import com.evberel.android.app.ui.fragments.WizardCompatibilityWarningFragment;
import com.evberel.android.app.ui.fragments.WizardDeviceOwnerFragment;
import com.evberel.android.app.ui.fragments.WizardFragmentBase;
import com.evberel.android.app.ui.fragments.WizardIgnoreOptimizationFragment;
import com.evberel.android.app.ui.fragments.WizardLauncherFragment;
import com.evberel.android.app.ui.fragments.WizardLoginFragment;
import com.evberel.android.app.ui.fragments.WizardNotificationAccessFragment;
import com.evberel.android.app.ui.fragments.WizardOverlayFragment;
import com.evberel.android.app.ui.fragments.WizardPermissionFragment;
import com.evberel.android.app.ui.fragments.WizardPinFragment;
import com.evberel.android.app.ui.fragments.WizardVpnFragment;
import com.evberel.android.app.ui.fragments.WizardWikoFragment;
import com.evberel.android.app.utils.LauncherUtils;
import com.evberel.android.app.utils.PDLPUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity displaying the wizard.
 */
public class WizardActivity extends AppCompatActivity implements WizardFragmentBase.WizardFragmentListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Callback fired once loadEveryRemoteUser has gone past the last list entry.
     */
    interface OnEveryRecoverUserLoad {
        void onEveryUserLoaded();
    }

    /**
     * Loads remote users strictly one after another: the next recursive call is made from inside
     * the listener, so load n+1 starts only after load n reports back. With two users the calls go
     * index 0, then 1, then 2; since 2 equals size, the callback runs. An empty list reaches the
     * callback at once. A load that never reports stops the chain, so the callback never fires. A
     * null callback is allowed.
     */
    public static void loadEveryRemoteUser(final Context context,final ArrayList<RemoteUser> remotes,final int index, final OnEveryRecoverUserLoad callback){
        if(index < remotes.size()){
            final RemoteUser ru = remotes.get(index);
            LoadIO.getInstance(context).loadEverything(ru.getId(), true, new LoadContract.OnEverythingLoadedListener() {
                @Override
                public void everythingIsLoaded(Map<String, Object> data) {
                    loadEveryRemoteUser(context, remotes, index + 1, callback);
                }
            });
        }else{
            if(callback != null){
                callback.onEveryUserLoaded();
            }
        }
    }

    /**
     * Returns a bitmap for any drawable. A BitmapDrawable's own bitmap is returned as is, without
     * copying. Any other drawable is rendered onto a new ARGB_8888 bitmap of its intrinsic size,
     * so a 48x48 vector gives a 48x48 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Both sizes must be positive, since Bitmap.createBitmap rejects zero or negative sizes.
        // Drawables that report -1, such as plain colors, fall through to the 1x1 case.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            // Drawables without an intrinsic size are drawn on a 1x1 bitmap
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable paints only inside its bounds. This
        // stretches it to fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Does nothing for a null context. It clears the session's shouldRun flag before launching the
     * wizard.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Session.getInstance(context).setShouldRun(false);
        context.startActivity(new Intent(context, WizardActivity.class));
    }

    /**
     * Same as start but adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not
     * an Activity, such as a service or the application context.
     */
    public static void startNew(Context context) {
        if (context == null) {
            return;
        }
        Session.getInstance(context).setShouldRun(false);
        Intent intent = new Intent(context, WizardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

	/** The view pager. */
	private ViewPager viewPager;
	/** The adapter for the pager. */
	private WizardFragmentPagerAdapter pagerAdapter;
	/** The view indicator. */
	private CirclePageIndicator pageIndicator;
	/** The PIN code entered. */
	private String pin;
	/** The last info container. */
	private LinearLayout lastInfoContainer;
    /**
     * Request code for the VPN consent screen. startVPN also passes it directly to
     * onActivityResult when consent already exists.
     */
    int vpnRequestCode = 1;
    private String logTag = "WizardActivity";

    /**
     * Shown when the usage-stats settings screen cannot be opened. The OK button only closes the
     * dialog.
     */
    private void showNoStatsDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.activity_wizard_no_stats_title)
                .setMessage(getString(R.string.activity_wizard_no_stats_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Re-checks the given page against live device state. isBack becomes true when the requirement
     * of the step before no longer holds, and isNext when this page's own requirement is already
     * met. Each setCurrentItem fires onPageSelected, which calls back here, so moves chain. For
     * example, after the user grants device admin and returns, ADMIN gives isNext=true, the pager
     * moves to APP_DETECT, and that page is checked in turn until one stays.
     */
    private void navigateToPage(int page) {
        boolean isNext = false;
        boolean isBack = false;

        WizardFragmentBase fragment = (WizardFragmentBase) pagerAdapter.getItem(page);

            if (page == WizardFragmentPagerAdapter.WIZARD_FRAGMENT_START) { // Start page
                // Managing back and next according to IO setup of device
                isBack = false;
                // A user who is already signed in skips the opening pages automatically.
                isNext = checkLogin();
                Logger.log("start page wizard");
            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_CHOOSE_INSTALL_TYPE == page || WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LEGAL == page) { // Following start pages
                isBack = false;
                isNext = checkLogin();
            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN == page) { // Login page
                // When signed in, the login page moves on and also fills in the account email. The
                // lookup uses the pager's current item, so the email is set only when that item is
                // the login fragment.
                isNext = checkLogin();
                // Login fragment
                if (checkLogin()) {
                    WizardFragmentBase currentFragment = (WizardFragmentBase) pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (currentFragment instanceof WizardLoginFragment) {
                        // String.valueOf turns a missing "user_email" entry into the text "null"
                        // rather than failing.
                        String email = String.valueOf(UserIO.getInstance(WizardActivity.this).getUser().get("user_email"));
                        ((WizardLoginFragment) currentFragment).setAccountName(email);

                    }
                }

            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PERMISSION == page) { // IMEI Fragment
                // The permission step sends the user back to login whenever no user is signed in.
                isBack = !checkLogin();
                isNext = hasRequiredPermissions();
                boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

                // Each time this page is checked with the permission granted on a telephony
                // device, the TelephonyManager device id is stored on the installation. Any
                // exception is printed and swallowed so the wizard keeps going.
                if (hasRequiredPermissions() && hasTelephony) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = telephonyManager.getDeviceId();
                        CustomInstallation inst = CustomInstallation.getCurrentInstallation(this);
                        inst.setImei(imei);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                hasRequiredPermissions();

            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN == page) { // Admin fragment

                // The admin step falls back to the permission step if the permissions were
                // revoked.
                isBack = !hasRequiredPermissions();
                isNext = checkIfDeviceAdminEnabled();
                checkIfDeviceAdminEnabled();

            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT == page) { // Application

                // The usage-stats step goes back when device admin is off and forward once stats
                // access is granted.
                isBack = !checkIfDeviceAdminEnabled();
                isNext = checkIfAppDetectEnabled();
                checkIfAppDetectEnabled();

            }  else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_VPN == page) { // VPN Fragment

                // The VPN step goes back when stats access is missing and forward once VpnService
                // consent exists.
                isBack = !checkIfAppDetectEnabled();
                isNext = checkIfVpn();
                checkIfVpn();

            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_WIKO == page) { // Wiko Fragment

                isBack = !checkIfVpn();
                isNext = checkIfWikoEnabled();
                checkIfWikoEnabled();

            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_IGNORE_OPTIMIZATION == page) { // WIZARD_FRAGMENT_BATTERY_OPTIMIZED Fragment

                // The step before battery optimization depends on the device. The Wiko step is
                // checked only when PDLPUtils.isWiko(), otherwise the VPN step. Either way the
                // pager moves to page - 1.
                if(PDLPUtils.isWiko()){
                    isBack = !checkIfWikoEnabled();
                }else {
                    isBack = !checkIfVpn();
                }

                isNext = checkIfIgnoreOptimization();
                checkIfIgnoreOptimization();

            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_NOTIFICATION_ACCESS == page) { // ACCESS NOTIF Fragment


                // The notification step goes back when the battery exemption is missing.
                isBack = !checkIfIgnoreOptimization();
                isNext = checkIfNotificationAccess();
                checkIfNotificationAccess();

            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY == page) { // OVERLAY Fragment


                // The overlay step goes back when notification access is missing.
                isNext = checkIfOverlayEnabled();
                isBack = !checkIfNotificationAccess();
                checkIfOverlayEnabled();

            }  else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LAUNCHER == page) { // Launcher Fragment

                // When the app does not use launcher mode, isNext is forced true, so this page is
                // skipped as soon as it is selected.
                boolean useLauncher = PDLPApp.isAppUseLauncher(this);
                isNext = !useLauncher || checkIfIsLauncher();
                isBack = !checkIfOverlayEnabled();

                if (useLauncher) {
                    checkIfIsLauncher();
                }

            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN == page) { // pin fragment

                boolean useLauncher = PDLPApp.isAppUseLauncher(this);

                // The PIN page advances when a valid PIN is already stored offline, so a re-run
                // wizard does not ask again.
                isNext = hasSavedPin();

                // On Marshmallow and later, launcher mode without this app as default home sends
                // the user back to the launcher step.
                if (MarshmallowUtils.isMarshmallow() && useLauncher && !checkIfIsLauncher()) {
                    isBack = true;
                }

                hasSavedPin();

            } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_END == page) {
                // The end page falls back to the PIN page when no PIN is stored.
                isBack = !hasSavedPin();
            }

        // Do no go back and go next at the same time
        if (isBack) {
            // Back wins over next. No page both retreats and advances in one pass, which would
            // otherwise bounce between two pages.
            viewPager.setCurrentItem(page - 1);
        }

        if (isNext && !isBack) {
            viewPager.setCurrentItem(page + 1);
        }
    }

    /**
     * WRITE_EXTERNAL_STORAGE is always required. READ_PHONE_STATE is added only on devices with
     * the telephony feature, so a Wi-Fi-only tablet needs just storage access.
     */
    private boolean hasRequiredPermissions() {

		boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		boolean hasRequiredPermissions =
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_GRANTED;
		if(hasTelephony)
			hasRequiredPermissions = hasRequiredPermissions && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
					PackageManager.PERMISSION_GRANTED;
		return hasRequiredPermissions;
	}
    /**
     * Treats null, empty and the literal text "null" as no PIN. A valid PIN is also copied into
     * Local under "save_pin" every time this runs.
     */
    private boolean hasSavedPin(){

        UserIO op = UserIO.getInstance(this);
        String pin = op.loadPinOffline();

        boolean savedPin = pin != null && !pin.isEmpty() && !pin.equals("null");
        if(savedPin)
            Local.saveString(this, "save_pin", pin);

        return savedPin;
    }

    /**
     * Handler for an explicit Next. It checks the current page's requirement, shows a toast and
     * stays put when it is unmet. Pages with no requirement, such as start, legal and end, always
     * move on.
     */
    private void goToNextPage() {
        boolean move = true;

        if (this.viewPager.getCurrentItem() == WizardFragmentPagerAdapter.WIZARD_FRAGMENT_START) { // Start page
            Logger.log("wizard start");
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LEGAL == this.viewPager.getCurrentItem()) { // Legal
            Logger.log("Legal fragment");
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PERMISSION == this.viewPager.getCurrentItem()) { // IMEI Fragment

            if (!hasRequiredPermissions()) {
                Toast.makeText(this,
                        getResources().getString(R.string.fragment_wizard_permission_toast), Toast.LENGTH_SHORT).show();
                move = false;
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN == this.viewPager.getCurrentItem()) { // Login page

            if (!checkLogin()) {
                Toast.makeText(this,
                        getResources().getString(R.string.fragment_wizard_login_toast), Toast.LENGTH_SHORT).show();
                move = false;
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN == this.viewPager.getCurrentItem()) { // Admin fragment

            // Same test as checkIfDeviceAdminEnabled, called on the helper directly.
            if (!AdminDeviceHelper.isDeviceAdminEnabled(this)) {
                Toast.makeText(this, R.string.activity_wizard_admin_mandatory, Toast.LENGTH_SHORT).show();
                move = false;
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT == this.viewPager.getCurrentItem()) { // Application

            if (!checkIfAppDetectEnabled()) {
                Toast.makeText(this, R.string.activity_wizard_stats_mandatory, Toast.LENGTH_SHORT).show();
                move = false;
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_VPN == this.viewPager.getCurrentItem()) { // VPN Fragment

            if (!checkIfVpn()) {
                Toast.makeText(this, R.string.activity_wizard_vpn_mandatory, Toast.LENGTH_SHORT).show();
                move = false;
            }

        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_WIKO == this.viewPager.getCurrentItem()) { // Wiko Fragment

            if (!checkIfWikoEnabled()) {
                Toast.makeText(this, R.string.activity_wizard_wiko_mandatory, Toast.LENGTH_SHORT).show();
                move = false;
            }

        }  else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_IGNORE_OPTIMIZATION == this.viewPager.getCurrentItem()) { // Battery optimization Fragment

            if (!checkIfIgnoreOptimization()) {
                Toast.makeText(this, R.string.activity_wizard_ignore_optimization_mandatory, Toast.LENGTH_SHORT).show();
                move = false;
            }

        }   else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_NOTIFICATION_ACCESS == this.viewPager.getCurrentItem()) { // Notification access Fragment

            if (!checkIfNotificationAccess()) {
                Toast.makeText(this, R.string.activity_wizard_notification_access_mandatory, Toast.LENGTH_SHORT).show();
                move = false;
            }
        }  else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY == this.viewPager.getCurrentItem()) { // Overlay Fragment

            // Overlay permission is enforced only on Marshmallow and later, where it is a runtime
            // setting.
            if (MarshmallowUtils.isMarshmallow() && !MarshmallowUtils.isOverlayEnabled(this)) {
                Toast.makeText(this, R.string.activity_wizard_overlay_mandatory, Toast.LENGTH_SHORT).show();
                move = false;
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LAUNCHER == this.viewPager.getCurrentItem()) { // Launcher Fragment

            // The launcher requirement applies only in launcher mode; otherwise this page never
            // blocks.
            if(PDLPApp.isAppUseLauncher(this) && !checkIfIsLauncher()){
                Toast.makeText(this,
                        getString(R.string.fragment_wizard_launcher_toast), Toast.LENGTH_SHORT).show();
                move = false;
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN == this.viewPager.getCurrentItem()) { // Pin wizard

            // Checks the in-memory pin set by onNewPinReceived, not the stored PIN. onCreate
            // resets this field to null, so after recreation a PIN must be entered again before
            // Next works.
            if (pin == null) {
                Toast.makeText(this, R.string.activity_wizard_pin_mandatory, Toast.LENGTH_SHORT).show();
                move = false;
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_END == this.viewPager.getCurrentItem()) { // end fragment
            Logger.log("end fragment");

        }

        // On the last page, current + 1 equals the count. ViewPager clamps that index to the last
        // page, so nothing moves.
        if (move && this.viewPager.getCurrentItem() < pagerAdapter.getCount()) {
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1);
        }
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the current page index and every step fragment that is currently added. onCreate
		// hands this bundle to the adapter's constructor to get the same fragment instances back.
		super.onSaveInstanceState(outState);

		outState.putInt("EXTRA_CURRENT_WIZARD_FRAG", viewPager.getCurrentItem());

		Fragment frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN);
		// The isAdded test is needed because FragmentManager.putFragment throws for a fragment it
		// does not hold, such as a page that was never instantiated.
		if (frag.isAdded() && frag instanceof WizardLoginFragment) {
			getSupportFragmentManager().putFragment(outState, "EXTRA_CURRENT_FRAG_LOGIN", frag);
		}

		frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN);
		if (frag.isAdded() && frag instanceof WizardAdminFragment) {
			getSupportFragmentManager().putFragment(outState, "EXTRA_CURRENT_FRAG_ADMIN", frag);
		}

        frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT);
        if (frag.isAdded() && frag instanceof WizardAppDetectFragment) {
            getSupportFragmentManager().putFragment(outState, "EXTRA_CURRENT_FRAG_APP_DETECT", frag);
        }

        frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_VPN);
        if (frag.isAdded() && frag instanceof WizardVpnFragment) {
            getSupportFragmentManager().putFragment(outState, "WIZARD_FRAGMENT_VPN", frag);
        }

        // A step whose index constant is -1 is skipped here, so it is never looked up in the
        // adapter.
        if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_IGNORE_OPTIMIZATION != -1) {
            frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_IGNORE_OPTIMIZATION);
            if (frag.isAdded() && frag instanceof WizardIgnoreOptimizationFragment) {
                getSupportFragmentManager().putFragment(outState, "WIZARD_FRAGMENT_IGNORE_OPTIMIZATION", frag);
            }
        }

        if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_NOTIFICATION_ACCESS != -1) {
            frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_NOTIFICATION_ACCESS);
            if (frag.isAdded() && frag instanceof WizardNotificationAccessFragment) {
                getSupportFragmentManager().putFragment(outState, "WIZARD_FRAGMENT_NOTIFICATION_ACCESS", frag);
            }
        }

        frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PERMISSION);
        if (frag.isAdded() && frag instanceof WizardPermissionFragment) {
            getSupportFragmentManager().putFragment(outState, "WIZARD_FRAGMENT_PERMISSION", frag);
        }

        frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN);
        if (frag.isAdded() && frag instanceof WizardPinFragment) {
            getSupportFragmentManager().putFragment(outState, "WIZARD_FRAGMENT_PIN", frag);
        }

        frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LAUNCHER);
        if (frag.isAdded() && frag instanceof WizardLauncherFragment) {
            getSupportFragmentManager().putFragment(outState, "WIZARD_FRAGMENT_LAUNCHER", frag);
        }

        if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY != -1) {
            frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY);
            if (frag.isAdded() && frag instanceof WizardOverlayFragment) {
                getSupportFragmentManager().putFragment(outState, "WIZARD_FRAGMENT_OVERLAY", frag);
            }
        }

        if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_WIKO != -1) {
            frag = (WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_WIKO);
            if (frag.isAdded() && frag instanceof WizardWikoFragment) {
                getSupportFragmentManager().putFragment(outState, "WIZARD_FRAGMENT_WIKO", frag);
            }
        }


	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters in this method. Component state and launcher mode are settled before the
		// pager is built, so the first-unmet-step choice below sees the final launcher flag.
		super.onCreate(savedInstanceState);

        PackageManager pm = getPackageManager();

        try {

            // Disables the SetupManagementActivity component while the wizard runs. DONT_KILL_APP
            // keeps the process alive, and any failure is ignored.
            ComponentName component = new ComponentName(this, SetupManagementActivity.class);
            pm.setComponentEnabledSetting(
                    component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        } catch (Exception e) {
            //Should never happen
        }


        // Lifts all StrictMode thread checks, so disk and network calls made on the main thread by
        // the helpers below raise no StrictMode penalties.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);


		setContentView(R.layout.activity_wizard);


        DeviceOwnerUtils utils = new DeviceOwnerUtils();
        utils.isDeviceOwner(this);

        // The device-owner flag is cleared both in PDLPApp and in InitIO at every wizard start.
        if (PDLPApp.isAppUseDeviceOwner(this)) {

            PDLPApp.setAppUseDeviceOwner(this, false);
            InitIO.setIsDeviceOwner(this, false);

        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_wizard_toolbar);
        setSupportActionBar(toolbar);

        // The default toolbar title is hidden; the activity title is shown in the custom
        // toolbar_title view instead.
        if (getSupportActionBar() != null) {

            View navTitle = findViewById(R.id.toolbar_title);
            if(navTitle != null){

                ((TextView)navTitle).setText(getTitle());

            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Find the current home launcher
        PackageManager packageManager = getPackageManager();

        // Finds the package of the default home app. The package "android" means the system
        // chooser answered because no default is set, so it counts as unresolved.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        String currentHomePackage = null;

        if (resolveInfo != null  && resolveInfo.activityInfo != null) {

            currentHomePackage = resolveInfo.activityInfo.packageName;

        }

        // First fallback: resolve the home intent without MATCH_DEFAULT_ONLY.
        if (currentHomePackage == null || currentHomePackage.equals("android")) {

            final Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_HOME);
            resolveInfo = packageManager.resolveActivity(intent2, 0);
            currentHomePackage = resolveInfo.activityInfo.packageName;

        }

        if (currentHomePackage == null || currentHomePackage.equals("android")) {

            final Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_HOME);
            // Last fallback: scan every home activity.
            List<ResolveInfo> lis = getPackageManager().queryIntentActivities(intent2, 0);
            if (!lis.isEmpty()) {

                // Keeps the first entry that is not "android". The value is overwritten only while
                // it is still null or "android", so if every entry is "android", the last one
                // stays.
                for (ResolveInfo info : lis) {

                    if (currentHomePackage == null || currentHomePackage.equals("android")) {

                        currentHomePackage = info.activityInfo.packageName;

                    }
                }
            }
        }

		// Literal used only if getApplication throws; normally the real package name replaces it.
		String packagePDLP = "com.evberel.android.app";
		try {
			packagePDLP = getApplication().getPackageName();
		} catch(Exception ignored){}

        // Launcher package remembered from an earlier run.
        String homeSaved = Local.loadString(this, "launcher_package_name");

        // Three outcomes. If the current home is a third-party launcher (not this app, not a
        // package containing "kidshome", not "com.miui.home"), it is remembered, launcher mode
        // turns on and AutoStartActivity is enabled. Otherwise launcher mode turns off when
        // nothing usable was saved before. If a usable launcher was saved, for example because
        // this app is already default home from an earlier run, launcher mode stays on.
        if (currentHomePackage != null && !currentHomePackage.equals(packagePDLP) && !currentHomePackage.contains("kidshome") && !currentHomePackage.equals("com.miui.home")) {

            Local.saveString(this, "launcher_package_name", currentHomePackage);

            PDLPApp.setAppUseLauncher(this, true);

            ComponentName component_start = new ComponentName(getPackageName(),
                    "com.evberel.android.app.ui.activities.AutoStartActivity");
            pm.setComponentEnabledSetting(
                    component_start,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        } else if (homeSaved == null || homeSaved.equals(packagePDLP) || homeSaved.contains("kidshome") || homeSaved.equals("com.miui.home")) {

            PDLPApp.setAppUseLauncher(this, false);

            if (PDLPApp.isAppUseDeviceOwner(this)) {

                DeviceOwnerUtils oldUtils = new DeviceOwnerUtils();
                oldUtils.updateLauncher(this);

            }

        } else {
            PDLPApp.setAppUseLauncher(this, true);

            ComponentName component_start = new ComponentName(getPackageName(),
                    "com.evberel.android.app.ui.activities.AutoStartActivity");
            pm.setComponentEnabledSetting(
                    component_start,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        }

        if (PDLPApp.isAppUseDeviceOwner(this)) {

            boolean isDeviceOwner = PDLPApp.isAppUseDeviceOwner(this);

            if (isDeviceOwner) {

                DeviceOwnerUtils deviceOwnerUtils = new DeviceOwnerUtils();
                deviceOwnerUtils.protectDevice(this);

            }
        }

        lastInfoContainer = (LinearLayout) findViewById(R.id.activity_wizard_last_info_container);

		this.viewPager = (ViewPager) findViewById(R.id.activity_wizard_viewpager);

		// The adapter gets the saved bundle so it can restore the fragments put there by
		// onSaveInstanceState.
		pagerAdapter = new WizardFragmentPagerAdapter(getSupportFragmentManager(), savedInstanceState);
		viewPager.setAdapter(pagerAdapter);

		// A restored page index wins over the requirement checks. onResume then re-checks that
		// page through navigateToPage.
		if (savedInstanceState != null) {

			int currentWizardFrag = savedInstanceState.getInt("EXTRA_CURRENT_WIZARD_FRAG", 0);

			this.viewPager.setCurrentItem(currentWizardFrag);

		} else {

			// A fresh start opens the first unmet requirement in this order: permissions, admin,
			// usage stats, VPN, the Wiko step (only when isWiko), battery, overlay, then the
			// launcher step (only in launcher mode). When all hold, it opens the PIN page.
			if (!checkLogin()) { // If not log, go to start page
				viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_START);
			} else {

				if (!hasRequiredPermissions()) {
					viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PERMISSION);
				} else if (!checkIfDeviceAdminEnabled()) {
					this.viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN);
            } else if (!checkIfAppDetectEnabled()) {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT);
            }
                else if (!checkIfVpn()) {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_VPN);
            }
                else if  (PDLPUtils.isWiko() && !checkIfWikoEnabled()) {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_WIKO);
            }  else if  (!checkIfIgnoreOptimization()) {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_IGNORE_OPTIMIZATION);
            }  else if  (!checkIfOverlayEnabled()) {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY);
            } else if(PDLPApp.isAppUseLauncher(this) && !checkIfIsLauncher()){
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LAUNCHER);
            }else {
                    viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN);
                }
			}
		}

        // The listener is added after the initial setCurrentItem, so the first positioning does
        // not trigger navigateToPage; onResume does that.
        viewPager.addOnPageChangeListener(this);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.activity_wizard_indicator);
		pageIndicator.setFillColor(getResources().getColor(R.color.bleupdlp));
		pageIndicator.setStrokeColor(getResources().getColor(R.color.bleupdlp));
		pageIndicator.setPageColor(getResources().getColor(R.color.background_wizard));
		Resources r = getResources();
		// Converts 8 dp to pixels, so a 2.0-density screen gets a 16 px dot radius. The stroke
		// below is 1 dp the same way.
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
		pageIndicator.setRadius(radius);
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
		pageIndicator.setStrokeWidth(stroke);

		pageIndicator.setViewPager(viewPager);
		LinearLayout emmPlayServicesContainer = (LinearLayout) findViewById(R.id.emm_play_services_container);
		TextView emmPlayServicesText = (TextView) findViewById(R.id.emm_play_services_text);
		ProgressBar emmPlayServicesProgress = (ProgressBar) findViewById(R.id.emm_play_services_progress);


		// Each creation starts with no PIN entered in this session.
		pin = null;

        // Clears the first-launch flag the first time the wizard runs.
        if(Local.loadBoolean(this, "com.evberel.android.app.DEFAULT_STORE", "com.evberel.android.app.key.APP_FIRST_TIME", true)) {

            Local.saveBoolean(this, "com.evberel.android.app.DEFAULT_STORE", "com.evberel.android.app.key.APP_FIRST_TIME", false);
        }

	}

	@Override
	public void onBackPressed() {

		// super is never called, so Back only steps the pager back one page and does nothing on
		// the first page. The wizard cannot be closed with Back.
		if (this.viewPager.getCurrentItem() > 0) {

			this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the wizard once PDLPApp reports setup is no longer needed. Otherwise it re-checks
        // the current page, so a permission granted in a system settings screen takes effect on
        // return.
        if (!PDLPApp.mustSetupApp(this)) {

            finish();

        } else {

            navigateToPage(viewPager.getCurrentItem());

        }
    }

	@Override
	public void onClick(View v) {
	}

	/**
	 * Saves the chosen user type. "parent" enables ConsoleActivity, opens it and closes the
	 * wizard. Any other type disables that component and moves to the next page. Component changes
	 * keep the process alive and ignore failures.
	 */
	@Override
	public void chooseType(String type) {

        PDLPApp.setAppUserType(this, type);

		if ("parent".equals(type)) {

            PackageManager p = getApplicationContext().getPackageManager();
            try {
                ComponentName component = new ComponentName(this, ConsoleActivity.class);
                p.setComponentEnabledSetting(
                        component,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception ignored) {
                //Should never happen
            }

            ConsoleActivity.startFromWizard(this);
            finish();
        } else {

            PackageManager p = getApplicationContext().getPackageManager();
            try {
                ComponentName component = new ComponentName(this, ConsoleActivity.class);
                p.setComponentEnabledSetting(
                        component,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception ignored) {
                //Should never happen
            }

            goToNextPage();
        }
	}

	/**
	 * Checks the email format and a non-empty password locally before any network call. Every
	 * failure path, local or remote, calls showLogin to give the form back.
	 */
	@Override
	public void onLogin(final String email, final String password) {
		if (!URLUtils.isValidEmail(email)) {
			Toast.makeText(this, getResources().getString(R.string.wizard_connection_error_email),
					Toast.LENGTH_LONG).show();
			((WizardLoginFragment) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN))
					.showLogin();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, getResources().getString(R.string.wizard_connection_error_password),
					Toast.LENGTH_LONG).show();
			((WizardLoginFragment) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN))
					.showLogin();
		} else {
			UserIO.getInstance(this).login(email, password, new UserIO.OnLoginListener() {

				@Override
				public void onSuccess() {
                    // When getUserIsMaxPC is true, the wizard stays on the login form and shows an
                    // error instead of moving on.
                    boolean isMaxPC = UserIO.getInstance(WizardActivity.this).getUser().getUserIsMaxPC();

                    if (isMaxPC) {
                        ((WizardLoginFragment) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN)).showLogin();

                        PDLPUtils.openErrorMessage(WizardActivity.this, getString(R.string.wizard_connection_error), getString(R.string.wizard_connection_error_max_pc));

                    } else {
                        goToNextPage();
                        ((WizardLoginFragment) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN))
                                .showLogin();
                    }
				}

				@Override
				public void onError() {
					Toast.makeText(WizardActivity.this,
							WizardActivity.this.getResources().getString(
									R.string.wizard_connection_error_connection), Toast.LENGTH_SHORT).show();

					((WizardLoginFragment) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN))
							.showLogin();
				}

				@Override
				public void onServerError(String statusCode, String errorString) {
					Toast.makeText(WizardActivity.this,
							WizardActivity.this.getResources().getString(R.string.wizard_connection_error_login),
							Toast.LENGTH_SHORT).show();

					((WizardLoginFragment) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN))
							.showLogin();
				}
			});
		}
	}

	/**
	 * Checks in this order: a valid email, a matching confirmation email, a non-empty password, a
	 * matching confirmation password. Only the first failure is shown. The loading layout stays
	 * visible until one of the three callbacks hides it.
	 */
	@Override
	public void onCreateAccount(final String email, final String password, String email_confirm, String password_confirm) {
		if (!URLUtils.isValidEmail(email)) {
			Toast.makeText(this, getResources().getString(R.string.wizard_connection_error_email),
					Toast.LENGTH_LONG).show();
		} else if (!email.equals(email_confirm)) {
			Toast.makeText(this, getResources().getString(R.string.wizard_connection_error_email_not_confirmed),
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, getResources().getString(R.string.wizard_connection_error_password),
					Toast.LENGTH_LONG).show();
		} else if (!password.equals(password_confirm)) {
			Toast.makeText(this,
					getResources().getString(R.string.wizard_connection_error_password_not_confirmed),
					Toast.LENGTH_LONG).show();
		} else {
			final LinearLayout loadingLayout = (LinearLayout) findViewById(
					R.id.fragment_wizard_login_loading_layout);
			loadingLayout.setVisibility(View.VISIBLE);
			UserIO.getInstance(this).create(email, password, null, new UserIO.OnLoginListener() {
				@Override
				public void onSuccess() {

					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(WizardActivity.this,
							WizardActivity.this.getResources().getString(
									R.string.wizard_connection_creation_ok), Toast.LENGTH_SHORT).show();
					// After creating the account, signs in with the same credentials, but only
					// when the login fragment is still the current page.
					WizardFragmentBase frag = (WizardFragmentBase) pagerAdapter.getItem(WizardActivity.this.viewPager.getCurrentItem());
					if (frag instanceof WizardLoginFragment) {
						((WizardLoginFragment) frag).endCreateAcount();
						onLogin(email, password);
					}
				}

				@Override
				public void onError() {
					loadingLayout.setVisibility(View.GONE);
					Toast.makeText(WizardActivity.this,
							WizardActivity.this.getResources().getString(
									R.string.wizard_connection_error_connection), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onServerError(String statusCode, String errorString) {
					loadingLayout.setVisibility(View.GONE);
					// Server status "106" selects the already-exists message; any other code
					// selects the invalid-parameters message.
					if ("106".equals(statusCode)) {
						Toast.makeText(WizardActivity.this,
								WizardActivity.this.getResources().getString(
										R.string.wizard_connection_error_creation_already_exist),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(WizardActivity.this,
								WizardActivity.this.getResources().getString(
										R.string.wizard_connection_error_creation_parameters),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onEnd() {
		onEndFinal();
    }

	/**
	 * Sets the setup, VPN-update and end-wizard flags before the async save, so they hold even if
	 * the callbacks never arrive. The chain runs: saveInstallation, then recoverRu, then
	 * optionally loading every remote user, then showLastInfoDeviceOwner. The save result is not
	 * checked.
	 */
	public void onEndFinal() {
        PDLPApp.setAppSetup(this,true);
        PDLPApp.setVpnUpdate(this, true);
        InitIO.setEndWizard(this, true);
        InitIO.getInstance(this).saveInstallation(new InitContract.InstallationSavedListener() {
            @Override
            public void onInstallSaved(boolean success) {
                InitIO.recoverRu(WizardActivity.this, new CustomInstallation.RecoverRuCallback() {
                    @Override
                    public void done(Set<Map.Entry<String, String>> linksToRecover, final CustomException customException) {
                        if (null != linksToRecover && !linksToRecover.isEmpty()) {
                            ArrayList<RemoteUser> rus = Session.getInstance(WizardActivity.this).getRemoteUsers();
                            for (Map.Entry<String, String> em : linksToRecover) {
                                String emVal = em.getKey();
                                String dpaVal = em.getValue();
                                // Pairs with a null or empty key or value are skipped; each
                                // remaining pair becomes a RemoteUser added to the session.
                                if (null == emVal || emVal.isEmpty() || null == dpaVal || dpaVal.isEmpty()) {
                                    continue;
                                }
                                RemoteUser rRe = new RemoteUser(em.getKey().toString(), em.getValue().toString(), Session.getInstance(WizardActivity.this).getRemoteUsers());
                                Session.getInstance(WizardActivity.this).addRemoteUsers(rRe);
                            }
                        }
                        if (null != linksToRecover && !linksToRecover.isEmpty()) {
                            // Loads every remote user held by the session, not only those just
                            // recovered, before the closing screens appear.
                            loadEveryRemoteUser(WizardActivity.this, Session.getInstance(WizardActivity.this).getRemoteUsers(), 0, new OnEveryRecoverUserLoad() {
                                @Override
                                public void onEveryUserLoaded() {
                                    showLastInfoDeviceOwner();
                                }
                            });
                        } else {
                            showLastInfoDeviceOwner();
                        }
                    }
                });
            }
        });
    }

    /**
     * Below Marshmallow there is no battery-optimization setting, so the step counts as done. A
     * null PowerManager is also treated as done.
     */
    public boolean checkIfIgnoreOptimization() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            if (pm != null) {
                boolean optimized = pm.isIgnoringBatteryOptimizations(packageName);
                return optimized;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * VpnService.prepare returns null only when VPN consent is already granted for this app.
     */
    public boolean checkIfVpn() {
        Intent intent = VpnService.prepare(this);
        return intent == null;
    }

    /**
     * Signed in means UserIO has a current user object.
     */
    public boolean checkLogin() {
        return UserIO.getInstance(this).getUser() != null;
    }

    /**
     * Returns true when the app opted out of notifications. It also returns true when
     * notifications are in use but no notification-listener settings screen resolves, which is
     * always the case below LOLLIPOP_MR1 since resolveInfo stays null. Otherwise access counts as
     * granted when the secure "enabled_notification_listeners" string contains this app's
     * NotificationService component in flattened form.
     */
    public boolean checkIfNotificationAccess() {

        ResolveInfo resolveInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            resolveInfo = getPackageManager().resolveActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY);
        }
        // Without a notification listener settings screen the access is not checked

        boolean notUseNotif = PDLPApp.notUseNotif(this);

        if (!notUseNotif && (resolveInfo == null)) {


        } else {
            if (!notUseNotif) {
                ComponentName cn = new ComponentName(this, NotificationService.class);
                String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                final boolean enabled = flat != null && flat.contains(cn.flattenToString());
                return enabled;
            }else{
                return true;
            }
        }
        return true;
    }


    public boolean checkIfAppDetectEnabled() {
        return LollipopUtils.amIRegisteredForStats(this);
    }

    public boolean checkIfDeviceAdminEnabled() {
        return AdminDeviceHelper.isDeviceAdminEnabled(this);
    }

    @Override
	public void onIgnoreOptimization() {

        // Below Marshmallow nothing happens. Otherwise the system exemption dialog is opened for
        // this package, unless it is already exempt or PowerManager is missing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }

            String packageName = getApplicationContext().getPackageName();
            boolean optimized = pm.isIgnoringBatteryOptimizations(packageName);
            if (optimized) {
                return;
            } else {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
	}

    /**
     * Calls startVPN, which shows the consent screen or reports RESULT_OK at once, and then sends
     * a STOP command to MyVpnService.
     */
    @Override
    public void onVPN() {

        startVPN();
        stopVPN();
    }

    private void startVPN() {
        Log.i(logTag, "Attempting to connect");

        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, vpnRequestCode);
        }
        else {
            // With consent already in place, onActivityResult is called directly with RESULT_OK,
            // so both paths share the same result handling.
            onActivityResult(vpnRequestCode, RESULT_OK, null);
        }
    }

    private void stopVPN() {

        Intent intent = new Intent(this, MyVpnService.class);
        // The command travels as an enum ordinal, so the order of the Command constants is part of
        // the contract with the service.
        intent.putExtra("COMMAND", Command.STOP.ordinal());
        startService(intent);
    }

    /**
     * True only when the default home activity belongs to this app. With no default set, the
     * resolver's "android" package is returned and the check fails.
     */
    public boolean checkIfIsLauncher() {

        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHome = res.activityInfo.packageName;
        String packagePDLP = "com.evberel.android.app";
        try {
            packagePDLP = getApplication().getPackageName();
        } catch( Exception ignored){}

        return currentHome != null && currentHome.equals(packagePDLP);

    }

    public boolean checkIfOverlayEnabled() {

        return MarshmallowUtils.isOverlayEnabled(this);

    }

    /**
     * The PIN is acted on only when its length equals system_pin_code_length, so shorter partial
     * input is held in the field but not saved. The stored PIN is read before saving, so the
     * wizard moves on only for a first-time PIN. When a PIN already existed, navigateToPage
     * handles the move instead.
     */
    @Override
	public void onNewPinReceived(String pin) {
		this.pin = pin;

		if (this.pin != null && this.pin.length() == getResources().getInteger(R.integer.system_pin_code_length)) {
            String savedPdlpPin = UserIO.getInstance(this).loadPinOffline();

            if (pin != null && (!pin.isEmpty()) && !pin.equals("null")) {
                UserIO.getInstance(this).savePin(pin, false, null);
            }

            if (savedPdlpPin == null || savedPdlpPin.isEmpty()) {
                goToNextPage();
            }
		}
	}

	/**
	 * Clears both the session PIN and the stored PIN and puts the PIN page back into MODE_TODO.
	 */
	@Override
	public void onPinReset() {
		this.pin = null;
        UserIO.getInstance(this).savePin(null, false,null);
		((WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN)).setMode(WizardFragmentBase.MODE_TODO);
	}

	/**
	 * Signs the user out, returns to the login page and resets its mode.
	 */
	@Override
	public void onLoginReset() {
		UserIO.getInstance(this).clearUser();
		viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN);
		((WizardFragmentBase) pagerAdapter.getItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN)).setMode(WizardFragmentBase.MODE_TODO);
	}

	@Override
	public int getMode(int fragment) {
		switch (fragment) {
			case WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LOGIN:
				return checkLogin() ? WizardFragmentBase.MODE_DONE : WizardFragmentBase.MODE_TODO;
		}
		return WizardFragmentBase.MODE_TODO;
	}

    /**
     * If Android would show a rationale for storage (it was denied before), a dialog leads to the
     * app details settings instead of asking again. The same happens for READ_PHONE_STATE on
     * telephony devices. Otherwise both permissions are requested with code 123, which
     * onRequestPermissionsResult handles.
     */
    @Override
    public void openPermissionSetting() {
        boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasTelephony) {

            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

            new AlertDialog.Builder(WizardActivity.this)
                    .setTitle(R.string.activity_wizard_writing_permission_alert_title)
                    .setMessage(R.string.activity_wizard_writing_permission_alert_message)
                    .setPositiveButton(getResources().getString(R.string.activity_wizard_writing_permission_alert_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        } else if (hasTelephony) {

            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

                new AlertDialog.Builder(WizardActivity.this)
                        .setTitle(R.string.activity_wizard_writing_permission_alert_title)
                        .setMessage(R.string.activity_wizard_call_permission_alert_message)
                        .setPositiveButton(getResources().getString(R.string.activity_wizard_writing_permission_alert_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            } else {

                ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]),123);


            }

        } else {

            ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]),123);

        }
    }
    @Override
    public void openAdminSetting() {
        AdminDeviceHelper.launchSystemAdminActivity(this, AdminReceiver.class);
    }
    @Override
    public void openAppDetectSetting() {
	    // launchUsageStatsPermission returns false when the settings screen cannot be opened; the
	    // dialog then explains the failure.
	    if(!LollipopUtils.launchUsageStatsPermission(this)){
	        showNoStatsDialog();
        }
    }

    @Override
    public void openOverlaySetting() {

        MarshmallowUtils.launchOverlayAuth(this);

    }

    @Override
    public void openLauncherSetting() {

        LauncherUtils launcherUtils = new LauncherUtils();
        launcherUtils.launchHomeOrClearDefaultsDialog(this);

    }

    /**
     * Turns off launcher mode, disables the AutoStartActivity component and re-checks the page. In
     * navigateToPage the launcher page now gets isNext true, so it is skipped.
     */
    @Override
    public void dontUseLauncher() {

        PDLPApp.setAppUseLauncher(this, false);
        boolean isDeviceOwner = PDLPApp.isAppUseDeviceOwner(this);

        if (isDeviceOwner) {

            DeviceOwnerUtils oldUtils = new DeviceOwnerUtils();
            oldUtils.updateLauncher(this);

        }

        PackageManager pm = getApplicationContext().getPackageManager();

        ComponentName component_start = new ComponentName(getPackageName(),
                "com.evberel.android.app.ui.activities.AutoStartActivity");
        pm.setComponentEnabledSetting(
                component_start,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        navigateToPage(viewPager.getCurrentItem());

    }

    public void setIfWikoEnabled(boolean isWikoEnabled){
        // The Wiko step state lives in Local under "wiko". openWikoSetting sets it when the
        // settings screen is opened, not when the user confirms anything.
        Local.saveBoolean(this, "wiko", isWikoEnabled);
    }

    public boolean checkIfWikoEnabled() {
        return Local.loadBoolean(this, "wiko", false);
    }

    @Override
    public void onNext() {

        goToNextPage();
    }

    @Override
    public void openWikoSetting() {

        setIfWikoEnabled(true);

        try {

            Intent intent = new Intent();
            // Opens a vendor whitelist screen by explicit component. When that app is missing,
            // startActivity throws, the error is logged and the wizard simply advances.
            intent.setComponent(new ComponentName("com.tinno.customwhitelistapp", "com.tinno.customwhitelistapp" + ".WhitelistAppMainActivity"));
            startActivity(intent);

        } catch (Exception e) {
            Log.e("Error", "launch wiko white list");
            goToNextPage();
        }
    }

	/**
	 * After the device-owner screen, the compatibility-warning screen follows.
	 */
	@Override
	public void onNextDeviceOwner() {

		showLastInfoCompatibility();
	}

    /**
     * Applies KnoxSecurity only when Knox is used, activated and enabled by the user. It then
     * starts MainActivity, clears the session's run and home flags and closes the wizard.
     */
    @Override
    public void onNextCompatibilityWarning() {
        if (PDLPApp.isAppUseKnox(this) && PDLPApp.isKnoxActivated(this)) {

            boolean enableKnox = PDLPApp.getUserEnableKnox(this);
            if (enableKnox) {

                KnoxSecurity knoxSecurity = new KnoxSecurity();
                knoxSecurity.secure(this, "");
            }
        }

        MainActivity.start(this);
        Session.getInstance(this).setShouldRun(false);
        Session.getInstance(this).setShouldHome(false);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Only request code 123 from openPermissionSetting is handled. Real grant state is queried
		// again rather than read from grantResults.
		if (requestCode == 123) {
            boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            boolean imeiPermissionGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            // cameraPermissionGranted holds the WRITE_EXTERNAL_STORAGE state. When granted,
            // DeviceIdHelper's id is stored on the installation; when denied, a dialog explains
            // why it is needed.
            if (cameraPermissionGranted) {

                String deviceId = DeviceIdHelper.getDeviceId(this);
				CustomInstallation inst = CustomInstallation.getCurrentInstallation(this);
				inst.setDeviceID(deviceId);

            } else {

                new AlertDialog.Builder(this)
                        .setTitle(R.string.activity_wizard_writing_permission_alert_title)
                        .setMessage(R.string.activity_wizard_writing_permission_alert_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

            // Phone state is handled only on telephony devices: the TelephonyManager id is stored
            // when granted, with exceptions printed and ignored. A refusal shows an explanatory
            // dialog.
            if (hasTelephony) {

                if (imeiPermissionGranted) {

                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = telephonyManager.getDeviceId();
                        CustomInstallation inst = CustomInstallation.getCurrentInstallation(this);
                        inst.setImei(imei);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    new AlertDialog.Builder(this)
                            .setTitle(R.string.activity_wizard_writing_permission_alert_title)
                            .setMessage(R.string.activity_wizard_call_permission_alert_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
		}
		
	}

    @Override
    public void onNotificationAccess() {

        // Does nothing below LOLLIPOP_MR1. Otherwise it opens the listener settings while the
        // stored ask count is at most 2, and increments the count each time. A count of 2 still
        // opens the screen and stores 3. At 3, or when no settings screen resolves, the step is
        // dropped: notUseNotif is set and the wizard advances.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            ResolveInfo resolveInfo = getPackageManager().resolveActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY);

            Long routineAskNumber = Local.loadLong(this, "notifAskNumber");

            if ((resolveInfo != null) &&  (routineAskNumber <= 2)){

                Local.saveLong(this, "notifAskNumber", routineAskNumber + 1);

                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));

            } else {

                PDLPApp.setNotUseNotif(this, true);
                goToNextPage();

            }
        }
    }

    /**
     * Swaps the pager and indicator for the closing container. On Lollipop and later without Knox,
     * the device-owner fragment is added to it. Otherwise the flow jumps straight to
     * onNextDeviceOwner.
     */
    public void showLastInfoDeviceOwner() {

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        this.viewPager.setVisibility(View.GONE);
        this.pageIndicator.setVisibility(View.GONE);
        this.lastInfoContainer.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && !PDLPApp.isAppUseKnox(this) ) {

			getSupportFragmentManager().beginTransaction().add(R.id.activity_wizard_last_info_container, WizardDeviceOwnerFragment.newInstance()).commit();

        } else {

            onNextDeviceOwner();
        }
    }

    /**
     * Hides the pager UI again, since this screen can be reached directly from
     * showLastInfoDeviceOwner's else branch.
     */
    public void showLastInfoCompatibility() {

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        this.viewPager.setVisibility(View.GONE);
        this.pageIndicator.setVisibility(View.GONE);
        this.lastInfoContainer.setVisibility(View.VISIBLE);

        // The warnings are loaded off the main thread. The warning fragment is added only when the
        // list comes back non-empty. An empty list, null or an exception goes straight to
        // onNextCompatibilityWarning.
        new AsyncTask<Void,Void,Boolean>(){

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    List<Warning> warnings = InitIO.getInstance(WizardActivity.this).loadCompatibilityWarning();
                    return warnings != null && !warnings.isEmpty();
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean hasWarnings) {
                if(hasWarnings) {
                    // commitAllowingStateLoss is used because onPostExecute can run after the
                    // activity has saved its state, where a plain commit would throw.
                    getSupportFragmentManager().beginTransaction().add(R.id.activity_wizard_last_info_container, WizardCompatibilityWarningFragment.newInstance()).commitAllowingStateLoss();
                } else {
                    onNextCompatibilityWarning();
                }
            }

        }.execute();



    }

    @Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Not used
	}

	@Override
	public void onPageSelected(int newPage) {

        navigateToPage(newPage);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Hides the soft keyboard on any scroll-state change, so a keyboard opened on the login
		// page does not stay over the next step.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

}
