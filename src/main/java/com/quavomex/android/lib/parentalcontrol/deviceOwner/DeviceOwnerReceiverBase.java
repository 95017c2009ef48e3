package com.quavomex.android.lib.parentalcontrol.deviceOwner;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DeviceOwnerReceiverBase extends DeviceAdminReceiver
{
	@SuppressWarnings("EmptyMethod")
	@Override
	public void onProfileProvisioningComplete(Context context, Intent intent)
	{
	}

	/**
	 * @param context
	 * Context
	 * @return ComponentName
	 * If context is null, you maybe will got <b>Null pointer exception</b> when use this method;
	 * Hinted: Please check "Note" in {@link Context#getApplicationContext() getApplicationContext}
	 */
    public ComponentName getComponentName(Context context)
	{
		return new ComponentName(context.getApplicationContext(), DeviceOwnerReceiverBase.class);
	}
}
