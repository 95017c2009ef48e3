package com.evberel.android.app.ui.activities;

import com.android.arsnova.utils.view.activity.SettingsSystemActivity;

/**
 * The app's own restricted system-settings screen, declared in the manifest. All behaviour comes
 * from SettingsSystemActivity; the class name lets AccessibilityAppUtils recognise it.
 */
public class SystemSettingsActivity extends SettingsSystemActivity {
}
