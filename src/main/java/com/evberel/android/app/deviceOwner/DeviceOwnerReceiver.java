/*
 * Concrete device-owner receiver, taking all behaviour unchanged from the shared base class.
 */
package com.evberel.android.app.deviceOwner;

import com.quavomex.android.lib.parentalcontrol.deviceOwner.DeviceOwnerReceiverBase;

public class DeviceOwnerReceiver extends DeviceOwnerReceiverBase {
}
