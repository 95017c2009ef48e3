/*
 * Lists the device's home-screen apps in a single-choice list and stores the chosen package name
 * under the "launcher_package_name" key in local storage. onCreate fills two parallel lists:
 * labels feed the adapter and package names are used for saving, so a list position means the same
 * index in both. onStart reads the stored name back and, if that package is still listed, checks
 * its row again. OK saves the checked row and closes; Cancel only closes.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseLauncherActivity extends BaseActivity implements View.OnClickListener {

    ArrayAdapter<String> adapter;
    List<String> appLabels;
    List<String> packageNames;
    ListView listView;

    private void close() {
        finish();
    }

    private void loadLauncherApps() {
        appLabels = new ArrayList<>();
        packageNames = new ArrayList<>();

        final Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Every activity that handles the HOME category counts here, and with no flags the query
        // returns all matches, including this app's own entry.
        List<ResolveInfo> storeLaunchers = getPackageManager().queryIntentActivities(launcherIntent, 0);
        if (!storeLaunchers.isEmpty()) {
            for (ResolveInfo storeResolve : storeLaunchers) {
                String storePackage = storeResolve.activityInfo.packageName;
                String storeLabel = String.valueOf(storeResolve.loadLabel(getPackageManager()));
                // Entries from the "android" package, from this app's own package, or whose
                // package contains "kidshome" are skipped. Both lists grow together, so their
                // indexes stay aligned.
                if ((storePackage != null) && !storePackage.equals("android") && !storePackage.equals(getPackageName())) {
                    if (!storePackage.contains("kidshome")) {
                        packageNames.add(storePackage);
                        appLabels.add(storeLabel);
                    }
                }

            }
        }
    }

    private void saveSelectedLauncher() {
        // With no row checked this is -1, which fails the range check, so the screen closes
        // without saving.
        int position = listView.getCheckedItemPosition();
        if (position >= 0 && position < packageNames.size()) {
            String selectedLauncherPackageName = packageNames.get(position);
            if (selectedLauncherPackageName != null && !selectedLauncherPackageName.isEmpty()) {
                Local.saveString(this, "launcher_package_name", selectedLauncherPackageName);
            }
        }
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChooseLauncherActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The OK case has no break, so after saving it continues into the cancel case and close()
        // runs as well.
        switch (view.getId()) {
            case R.id.activity_chooseLauncher_ok:
                saveSelectedLauncher();
            case R.id.activity_chooseLauncher_cancel:
                close();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_launcher);
        listView = (ListView) findViewById(R.id.activity_chooseLauncher_list);

        ((Button) findViewById(R.id.activity_chooseLauncher_cancel)).setOnClickListener(this);
        ((Button) findViewById(R.id.activity_chooseLauncher_ok)).setOnClickListener(this);

        loadLauncherApps();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, appLabels);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        String selectedLauncherPackage = Local.loadString(this, "launcher_package_name");

        // packageNames never holds null, so a missing stored value gives -1 and no row is
        // pre-checked.
        final int index = packageNames.indexOf(selectedLauncherPackage);
        if (index != -1) {
            // The row is checked 500 ms later rather than inside onStart. performItemClick marks
            // it as a tap would, so pressing OK without touching the list saves the same launcher
            // again.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(index);
                    listView.performItemClick(listView.getAdapter().getView(index, null, null), index, listView.getAdapter().getItemId(index));
                }
            }, 500);
        }
    }
}
