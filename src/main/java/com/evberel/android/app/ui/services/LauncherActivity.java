/*
 * Activity with no layout that runs the wallpaper flow. onCreate opens the gallery picker; a
 * picked image brings up a dialog whose OK starts a crop into a per-user portrait file. A
 * successful crop records the wallpaper, starts SecureSpaceOverlayService, broadcasts
 * LAUNCHER_APP_SECURE_SPACE_KEY and finishes.
 */
package com.evberel.android.app.ui.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.utils.Wallpaper;

import java.io.File;

public class LauncherActivity extends Activity {
	/**
	 * Keeps the picked image URI from the gallery result until the dialog's OK click uses it.
	 */
	private Uri pendingImageUri = null;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == Wallpaper.SELECT_PHOTO) {
			if (resultCode == RESULT_OK) {
				Wallpaper.createWallpaperFolder();
				final File imagePathFolder = new File(Wallpaper.getWallpaperFolder());
				// The file name comes from the user id, so user 42 crops to 42_p.jpg inside the
				// wallpaper folder.
				final File portraitCroppedImageFile = new File(imagePathFolder, String.format("%1$s_p.jpg", Session.getInstance(this).getUserId()));
				pendingImageUri = data.getData();
				final AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
				builder.setTitle(this.getResources().getString(R.string.ad_wallpaper_crop_portrait_title));
				// Not cancelable, so the dialog closes only through OK or Cancel; Cancel does
				// nothing and leaves this activity open.
				builder.setCancelable(false);
				builder.setMessage(this.getResources().getString(R.string.ad_wallpaper_crop_portrait_content));
				builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						if (pendingImageUri == null || portraitCroppedImageFile == null) return;
						Wallpaper.launchCropActivity(pendingImageUri, Uri.fromFile(portraitCroppedImageFile), Wallpaper.CROP_RESULT_PORTRAIT, LauncherActivity.this);
					}
				});
				builder.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {/*nothing to do*/}
				});
				builder.show();
			}
		} else if (requestCode == Wallpaper.CROP_RESULT_PORTRAIT) {
			if (resultCode == RESULT_OK) {
				// Only the portrait crop sets the per-user hasWallpaper flag; the landscape branch
				// below skips it.
				Local.saveBoolean(this, Session.getInstance(this).getUserId(), "hasWallpaper", true);
				SecureSpaceOverlayService.start(this);
				// Receivers must match this exact action string.
				Intent i = new Intent("LAUNCHER_APP_SECURE_SPACE_KEY");
				sendBroadcast(i);
				finish();
			}
		}else if(requestCode == Wallpaper.CROP_RESULT_LANDSCAPE){
			if (resultCode == RESULT_OK) {
				SecureSpaceOverlayService.start(this);
				Intent i = new Intent("LAUNCHER_APP_SECURE_SPACE_KEY");
				sendBroadcast(i);
				finish();
			}
		}

		// super runs for every request code, including ones this activity ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Wallpaper.launchGalleryPickActivity(this);
	}
}
