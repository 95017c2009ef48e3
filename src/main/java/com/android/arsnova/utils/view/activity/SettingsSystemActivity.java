package com.android.arsnova.utils.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.android.arsnova.utils.apps.AppUtilSettings;
import com.quavomex.utils.R;

/**
 * The restricted system settings a child may open from the secure space: Wi-Fi, Bluetooth,
 * display, sound, accessibility, language and data usage, shown as a grid. Each tile opens only
 * that settings screen, through AppUtilSettings.
 */
public class SettingsSystemActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String EXTRA_COLUMNS =
            "com.android.arsnova.utils.view.activity.SettingsSystemActivity.EXTRA_COLUMNS";

    /**
     * Tile labels, in the order of the cases in onItemClick.
     */
    private static final int[] ITEMS = {
            R.string.settings_system_wifi,
            R.string.settings_system_bluetooth,
            R.string.settings_system_display,
            R.string.settings_system_sound,
            R.string.settings_system_accessibility,
            R.string.settings_system_locale,
            R.string.settings_system_data_usage
    };

    /**
     * Opens the given activity class (this one or a subclass) with that many grid columns. It may
     * be called from a service, so the activity starts in a new task.
     */
    public static void startMe(Context context, int columns, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_COLUMNS, columns);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_system_activity);
        setTitle(R.string.settings_system_title);

        String[] labels = new String[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            labels[i] = getString(ITEMS[i]);
        }

        GridView grid = (GridView) findViewById(R.id.settings_system_grid);
        grid.setNumColumns(getIntent().getIntExtra(EXTRA_COLUMNS, 1));
        grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                AppUtilSettings.launchWiFiActivity(this);
                break;
            case 1:
                AppUtilSettings.launchBluetoothActivity(this);
                break;
            case 2:
                AppUtilSettings.launchDisplayActivity(this);
                break;
            case 3:
                AppUtilSettings.launchSoundActivity(this);
                break;
            case 4:
                AppUtilSettings.launchAccessibilityActivity(this);
                break;
            case 5:
                AppUtilSettings.launchLocaleActivity(this);
                break;
            case 6:
                AppUtilSettings.launchDataUsageFragment(this);
                break;
            default:
                break;
        }
    }
}
