package com.evberel.android.app.safeguards;

import com.quavomex.android.lib.parentalcontrol.deviceOwner.DeviceOwnerReceiverBase;

/**
 * Device admin component of the app: the admin rights asked for in the wizard and the security
 * screen, and the device owner component used to hide apps.
 */
public class AdminReceiver extends DeviceOwnerReceiverBase {
}
