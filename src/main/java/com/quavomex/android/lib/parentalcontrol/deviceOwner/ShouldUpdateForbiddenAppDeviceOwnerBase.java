/*
 * Listens for the configuration-load broadcast and passes its login-id extra to update, which does
 * nothing here, so any reaction comes from an override. A null intent or an intent with any other
 * action is ignored.
 */
package com.quavomex.android.lib.parentalcontrol.deviceOwner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShouldUpdateForbiddenAppDeviceOwnerBase extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent != null && "com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO.BROADCAST_CONFIGURATION_LOAD".equals(intent.getAction()))
		{
			update(context, intent.getStringExtra("com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO.BROADCAST_CONFIGURATION_LOAD_KEY"));
		}
	}
	
	protected void update(Context context, String whomLoginIdToProtect)
	{
		
	}
}
