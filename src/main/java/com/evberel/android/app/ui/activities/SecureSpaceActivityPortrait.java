/*
 * Portrait variant of SecureSpaceActivity with all behaviour inherited; startMe launches it in a
 * new task without a transition animation.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class SecureSpaceActivityPortrait extends SecureSpaceActivity implements View.OnClickListener {

    public static void startMe(Context context){
		Intent intent = new Intent(context, SecureSpaceActivityPortrait.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
	
}
