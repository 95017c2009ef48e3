package com.quavomex.android.lib.parentalcontrol.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public abstract class TempUtils
{
	/**
	 * Tell if it is a TV
	 * @param context
	 * @return
	 */
	public static boolean isTV(Context context)
	{
		if(context == null)
		{
			return false;
		}
		
		UiModeManager uim = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
		
		// Only the television UI mode type counts. Desk, car and watch modes return false.
		if (uim.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
		{
			return true;
		}
		
		return false;
	}
	
	
	/**
     * Check if this device is a tablet
     * 
     * @param context the application context
     * 
     * @return true if this device is a tablet
     */
    public static boolean isTablet(Context context)
    {
        if(context == null)
        {
            return false;
        }
        
        // The size buckets are ordered, so both large and xlarge screens count as tablets.
        return ((context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
}
