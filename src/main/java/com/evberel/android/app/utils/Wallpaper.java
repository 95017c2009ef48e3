package com.evberel.android.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.android.arsnova.utils.info.ScreenUtil;

import java.io.File;

/**
 * Class containing static methods about the wallpapers
 */
public class Wallpaper {

    /* CONSTANTS */

    public final static String TAG = "Util_Wall";

    /**
     * The application's wallpaper
     */
    public final static String WALLPAPERS_FOLDER = "/.pdlp/w/",
            WALLPAPER_EXTENSION_FOR_LANDSCAPE = "_l.jpg",
            WALLPAPER_EXTENSION_FOR_PORTRAIT = "_p.jpg";

    /**
     * The bitmap size above which the wallpaper is scaled down
     */
    public static final int OPENGL_SIZE_LIMIT = 2000;

    /**
     * Request code values for the two types of cropping
     */
    public static final int CROP_RESULT_LANDSCAPE = 44,
                            CROP_RESULT_PORTRAIT = 55;

    /**
     * Request code value for the photo selection from gallery
     */
    public static final int SELECT_PHOTO = 100;

    /**
     * Pixels subtracted from the crop's second aspect value.
     */
    public final static int ACTION_BAR_SIZE = 50;

    /* CLASS METHODS */

    /**
     * Delete the wallpaper folder and its files if it exists, then create it again empty.
     */
    public static void createWallpapersFolderOnInstall() {
        File wallpaperFolder = new File(getWallpaperFolder());
        if (wallpaperFolder.exists()) {
            // File.delete removes only an empty directory, so the files go first; a nested
            // subfolder would leave the folder in place.
            for (String fileName : wallpaperFolder.list()) {
                new File(wallpaperFolder, fileName).delete();
            }
            wallpaperFolder.delete();
        }

        // mkdirs also creates the parent .pdlp folder, which a new install doesn't have.
        if (!wallpaperFolder.exists()) wallpaperFolder.mkdirs();
    }
    /**
     * Create the wallpaper folder on the external storage. If it already exists, nothing will happen.
     */
    public static void createWallpaperFolder() {
        File path = new File(getWallpaperFolder());
        if (!path.exists()) path.mkdirs();
    }

    /**
     * Give the absolute path to the wallpaper's folder
     * @return The absolute to the wallpapers folder
     */
    public static String getWallpaperFolder() {
        // The storage path has no trailing separator, so the constant supplies both slashes; file
        // names such as "3_p.jpg" are then appended directly.
        return Environment.getExternalStorageDirectory() + WALLPAPERS_FOLDER;
    }

    /**
     * Give the Drawable object that can be drawn. The method will check if we have to return the portrait or landscape wallpaper
     * (according to the device orientation)
     * @param context
     *            The android context
     * @param wallpaperIndex
     *            The wallpaper index
     * @return The Drawable object representing the wallpaper (with the good orientation) or null if something went wrong
     */
    public static Drawable getWallpaperToDisplay(Context context, int wallpaperIndex) {
        Drawable wallpaperDrawable = null;
        try {
            int currentOrientation = context.getResources().getConfiguration().orientation;
            // Any orientation other than portrait, including undefined, loads the landscape file.
            // Index 3 in portrait reads "<folder>3_p.jpg".
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                wallpaperDrawable = new BitmapDrawable(context.getResources(), resizeWallpaperIfNeeded(getWallpaperFolder() + wallpaperIndex + WALLPAPER_EXTENSION_FOR_PORTRAIT));
            } else {
                wallpaperDrawable = new BitmapDrawable(context.getResources(),
                        resizeWallpaperIfNeeded(Wallpaper.getWallpaperFolder() + wallpaperIndex + WALLPAPER_EXTENSION_FOR_LANDSCAPE));
            }
        } catch (Exception | Error e) {
            // Errors are caught too, so an OutOfMemoryError while decoding yields null instead of
            // a crash.
            e.printStackTrace();
        }

        return wallpaperDrawable;
    }

    /**
     * Decode the wallpaper, halving its resolution when it exceeds the size limit.
     * @param wallpaperPath The path of the wallpaper file
     * @return The decoded bitmap
     */
    public static Bitmap resizeWallpaperIfNeeded(String wallpaperPath) {
        BitmapFactory.Options dimensionsOptions = new BitmapFactory.Options();
        // First pass reads only the dimensions without allocating pixels; on a decode error they
        // are -1, so no scaling is chosen.
        dimensionsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(wallpaperPath, dimensionsOptions);
        int width = dimensionsOptions.outWidth,
                height = dimensionsOptions.outHeight;
        int samplingFactor = 1;
        if (width > OPENGL_SIZE_LIMIT || height > OPENGL_SIZE_LIMIT) {
            // A factor of 2 halves each side: 3000x2000 decodes as 1500x1000. Only one halving is
            // applied, so 5000 wide still decodes at 2500.
            samplingFactor = 2;
            Log.d(TAG, "Wallpaper too bigger (width :" + width + " / height : " + height + "), we scale");
        } else {
            Log.d(TAG, "Wallpaper is not too bigger");
        }
        BitmapFactory.Options realBitmapOptions = new BitmapFactory.Options();
        realBitmapOptions.inSampleSize = samplingFactor;
        return BitmapFactory.decodeFile(wallpaperPath, realBitmapOptions);
    }

    /**
     * Launch a cropping context (on the intent)
     * @param dataToCrop
     *            The file used to fetch the bitmap to crop
     * @param outputUri
     *            The uri where the cropped image will be saved
     * @param cropQualifier
     *            The type of cropping (PO or LA)
     * @param launchingActivity
     *            The activity that launched the method (the result will come here)
     */
    public static void launchCropActivity(Uri dataToCrop, Uri outputUri, int cropQualifier, Activity launchingActivity) {
        int actionBarHeight = ACTION_BAR_SIZE,
                w = ScreenUtil.getWidth(launchingActivity), h = ScreenUtil.getHeight(launchingActivity);
        // Swaps so the crop follows the requested orientation whatever the screen's current one.
        // On a 1080x1920 screen, portrait gives aspect 1080:1870 and landscape 1920:1030.
        if (cropQualifier == CROP_RESULT_PORTRAIT ? h >= w : h <= w) {
            int tempHolder = h;
            h = w;
            w = tempHolder;
        }
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(dataToCrop, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", h);
        cropIntent.putExtra("aspectY", w - actionBarHeight);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        // The crop qualifier doubles as request code, so onActivityResult tells portrait (55) from
        // landscape (44).
        launchingActivity.startActivityForResult(cropIntent, cropQualifier);
    }

    /**
     * A simple alias to open the gallery application
     * @param launchingActivity The activity that launched the method (onActivityResult will be called here)
     */
    public static void launchGalleryPickActivity(Activity launchingActivity) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The picked image arrives in onActivityResult under request code SELECT_PHOTO.
        launchingActivity.startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

}
