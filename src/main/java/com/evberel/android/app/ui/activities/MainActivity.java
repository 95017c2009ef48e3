/*
 * Hosts MainFragment as the main screen and routes its callbacks to the child, pairing, settings
 * and instant-conference screens, while back and toolbar navigation return to HomeActivity.
 * onStart redirects to WizardActivity when setup is still needed, refreshes the subscription state
 * when the app is not marked OK, and may offer Knox activation. A receiver registered in onResume
 * and removed in onPause reloads the fragment whenever a "refresh_home_activity" broadcast arrives
 * while the screen is in the foreground.
 */
package com.evberel.android.app.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.ui.dialogs.ActiveKnoxFragment;
import com.evberel.android.app.ui.dialogs.InstantConfDialogFragment;
import com.evberel.android.app.ui.fragments.MainFragment;
import com.evberel.android.app.utils.WSErrorUtils;

public class MainActivity extends BaseActivity implements MainFragment.MainFragmentListener, View.OnClickListener
{
    private MainFragment mainFragment;

    /**
     * Tries a plain start first; any exception, such as a context that is not an activity, falls
     * back to startForced, whose NEW_TASK flag allows starting from such a context and whose
     * CLEAR_TASK flag replaces the task.
     */
    public static void start(Context context)
    {
        if(context == null)
        {
            return;
        }
        try
        {
            context.startActivity(new Intent(context, MainActivity.class));
        } catch (Exception e)
        {
            startForced(context);
        }
    }

    public static void startForced(Context context)
    {
        if(context == null)
        {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        HomeActivity.start(this);
        finish();
    }

    @Override
    public void onChildRequested(String childId)
    {
        // Starts loading the child's data before ChildActivity opens.
        LoadIO.getInstance(this).loadEverything(childId, true, null);

        ChildActivity.start(this, childId);
    }

    @Override
    public void onClick(View v)
    {
        HomeActivity.start(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        disableElevation();

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            View view = findViewById(R.id.toolbar_title);
            if(view != null)
            {
                //noinspection ConstantConditions
                ((TextView) view).setText(getString(R.string.activity_main_title));
            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The toolbar's navigation button goes through onClick, returning to HomeActivity like
        // back does.
        setNavigationClickListener(this);

        if(savedInstanceState == null)
        {
            mainFragment = MainFragment.newInstance();

            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_container, mainFragment,
                    MainFragment.class.getSimpleName()).commit();
        }
        else
        {
            // The restored fragment is found by tag so the reload receiver can reach it after
            // recreation.
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.fragment_main, menu);

        for(int i = 0; i < menu.size(); i++)
        {
            Drawable drawable = menu.getItem(i).getIcon();
            if(drawable != null)
            {
                // mutate() keeps the white tint from changing the shared drawable used elsewhere.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return true;
    }

    @Override
    public void onInstantConfClicked(String userId)
    {
        // Without internet an alert is shown instead of the instant-conference dialog.
        if(!WSErrorUtils.isInternetAvailable(this))
        {
            new AlertDialog.Builder(this).setTitle(R.string.activity_main_instant_conf_no_internet_title)
                    .setMessage(R.string.activity_main_instant_conf_no_internet_message)
                    .setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        else
        {
            InstantConfDialogFragment.newInstance(userId).show(getFragmentManager(), InstantConfDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.fragment_home_menu_settings:
                SettingsActivity.start(this);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPairRequested()
    {
        CreateRemoteUserActivity.start(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is only logged.
            unregisterReceiver(reloadReceiver);
        } catch (IllegalArgumentException e)
        {
            Logger.log("receiver already unregister");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered here and removed in onPause so reloads happen only while the screen is in the
        // foreground.
        registerReceiver(reloadReceiver, new IntentFilter("refresh_home_activity"));
    }


    /**
     * MDM: Setup Wizard
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        if(PDLPApp.mustSetupApp(this))
        {
            WizardActivity.start(this);
            // finish() does not stop the rest of onStart, so the checks below still run.
            finish();
        }

        if(!PDLPApp.isAppOK(this))
        {
            InitIO.getInstance(this).loadSubscriptionState(new InitIO.OnLoadSubscriptionStateListenner()
            {
                @Override
                public void onLoadSubscriptionState(String status)
                {
                    // "SUBSCRIPTION_STATE_OK" sets the flag; "SUBSCRIPTION_STATE_ERROR" keeps it
                    // true only if it is already true when the callback runs; any other status
                    // clears it.
                    boolean isOK = PDLPApp.isAppOK(MainActivity.this);
                    if(status.equals("SUBSCRIPTION_STATE_OK") ||
                            (status.equals("SUBSCRIPTION_STATE_ERROR") && isOK))
                    {
                        PDLPApp.setAppOK(MainActivity.this, true);
                    }
                    else
                    {
                        PDLPApp.setAppOK(MainActivity.this, false);
                    }
                }
            });
        }

        // Offers Knox activation when the app uses Knox, it is not yet active and the dialog says
        // it should start.
        if(PDLPApp.isAppUseKnox(this) && !PDLPApp.isKnoxActivated(this) && ActiveKnoxFragment.shouldStart(this))
        {
            new ActiveKnoxFragment().show(getFragmentManager(), ActiveKnoxFragment.class.getSimpleName());
        }
    }

    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            mainFragment.reload();
        }
    };
}
