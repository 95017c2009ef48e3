/*
 * Shows a blocking screen for an app identified by a package name, or by an inner app's fake
 * package name, and lets the child request access, open priority numbers or leave to the home
 * screen. start passes the package, whether the app is completely forbidden and whether it is a
 * phone app. onCreate resolves a display name and builds ForbiddenFragment, offering a request
 * only when the session is online and the app is not completely forbidden. onAppRequested loads
 * the current requested-apps list, appends this app if it is missing, saves the list and then
 * sends the user home. The request, priority-numbers and cancel paths all finish the activity.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.arsnova.utils.apps.AppUtil;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.ui.fragments.ForbiddenFragment;
import com.evberel.android.app.utils.WSErrorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Forbidden Activity which displays a custom forbidden page to child if app has been blocked.
 */
public class ForbiddenActivity extends AppCompatActivity implements ForbiddenFragment.OnAppRequestedListener {

    public static final String EXTRA_PACKAGE_NAME = "com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_PACKAGE_NAME";
    public static final String EXTRA_IS_COMPLETELY_FORBIDDEN = "com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_IS_COMPLETELY_FORBIDDEN";
    public static final String EXTRA_IS_PACKAGE_PHONE_APP = "com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_IS_PACKAGE_PHONE_APP";
    private String packageName;
    private String appName;
    private boolean completelyForbidden;
    private boolean phoneApp;

    /**
     * With no intent the fields keep their defaults, null and false. onCreate calls this before
     * the name lookup, which depends on packageName.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            completelyForbidden = intent.getBooleanExtra(EXTRA_IS_COMPLETELY_FORBIDDEN, false);
            phoneApp = intent.getBooleanExtra(EXTRA_IS_PACKAGE_PHONE_APP, false);
        }
    }

    /**
     * @param context             the context to start the activity
     * @param packageName         the forbidden app's package name or fake package name
     * @param completelyForbidden true if app is completely forbidden (no request possible)
     */
    public static void start(Context context, String packageName, boolean completelyForbidden) {
        if (context == null) return;
        Intent intent = new Intent(context, ForbiddenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK together with CLEAR_TASK clears the target task before this activity starts, so
        // repeated blocks replace the screen instead of stacking copies of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_IS_COMPLETELY_FORBIDDEN, completelyForbidden);
        // Whether the package is a phone app is decided at launch time with the caller's context
        // and travels as an extra.
        intent.putExtra(EXTRA_IS_PACKAGE_PHONE_APP, AppUtil.isPhone(context, packageName));
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forbidden);

        // Get app name from package name or fake package name
        readIntentExtras();
        // A null name means the package is not an installed app, so the inner-app list is searched
        // by fake package name. If nothing matches, appName stays null and is passed on as null.
        appName = AppUtils.getAppName(this, packageName);
        if (appName == null) {
            List<InnerApp> appList = InnerAppHelper.getInnerApps(this);
            if (appList != null && !appList.isEmpty())
                for (InnerApp app : appList) {
                    if (app.getFakePackageName().equals(packageName)) {
                        appName = app.getName();
                        break;
                    }
                }
        }

        // The fragment is only created on first launch; after recreation the restored fragment
        // keeps its original arguments.
        if (savedInstanceState == null) {
            Session session = Session.getInstance(this);
            // Requesting is allowed only when online and not completely forbidden. For example,
            // offline with completelyForbidden false still gives false.
            getSupportFragmentManager().beginTransaction().add(R.id.activity_forbidden_container, ForbiddenFragment.newInstance(packageName, appName, session.isOnline() && !completelyForbidden, session.isRestricted(), phoneApp), ForbiddenFragment.TAG).commit();
        }
    }

    @Override
    public void onAppRequested() {
        // The fragment is fetched by TAG and switched to loading. It may be null, which both this
        // block and the callback guard against.
        ForbiddenFragment forbiddenFragment = (ForbiddenFragment) getSupportFragmentManager().findFragmentByTag(ForbiddenFragment.TAG);
        if (forbiddenFragment != null)
            forbiddenFragment.setRequestState(ForbiddenFragment.STATE_LOADING);
        final Session session = Session.getInstance(this);
        final String userId = session.getUserId();
        // The requested-apps list is loaded from the server only when the session reports being
        // online.
        LoadIO.getInstance(this).loadRequestedApps(userId, session.isOnline(), new LoadContract.RequestedAppsLoadedListener() {
            @Override
            public void onRequestedAppsLoaded(List<RequestedApp> requestedApps) {
                // A null result is treated as an empty list, so the new request can still be
                // appended.
                if (requestedApps == null) {
                    requestedApps = new ArrayList<>();
                }

                final RequestedApp app = new RequestedApp(packageName, appName);
                // The duplicate check relies on RequestedApp's equals, so an app that is already
                // listed is neither added nor saved again.
                if (!requestedApps.contains(app)) {
                    requestedApps.add(app);
                    // The whole list, existing entries plus the new one, is saved back for the
                    // session user.
                    SaveIO.getInstance(ForbiddenActivity.this).saveRequestedApps(session.getUserId(), requestedApps, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(ForbiddenActivity.this, String.format(getString(R.string.fragment_forbidden_popup_requested), appName), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError() {
                            WSErrorUtils.onSaveError(ForbiddenActivity.this);
                        }
                    });
                }
                // The app is already in the requested list
                else {
                    Toast.makeText(ForbiddenActivity.this, String.format(getString(R.string.fragment_forbidden_popup_already_requested), appName), Toast.LENGTH_LONG).show();
                }

                // These steps run right after the save is requested, without waiting for its
                // success or error callback, so the activity may already be finishing when that
                // callback's toast appears.
                if (forbiddenFragment != null) {
                    forbiddenFragment.setRequestState(ForbiddenFragment.STATE_DONE);
                }
                onCancel();
            }
        });
    }

    @Override
    public void onPriorityNumbers() {
        String userId = Session.getInstance(this).getUserId();
        // Priority numbers are opened for the session user, and this screen is then closed.
        PriorityNumbersActivity.start(this, userId);
        finish();
    }

    @Override
    public void onCancel() {
        // Go to home screen
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed to launch the home screen as a separate task; finish then removes the
        // block screen.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
    }
}
