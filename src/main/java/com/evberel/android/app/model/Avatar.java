/*
 * Static helpers that take an avatar photo with the camera, keep it as PNG files under a folder on
 * external storage, and crop it. openCamera either asks for the missing camera and storage
 * permissions or starts capture into a temporary file named from the given name. openCrop then
 * crops that temporary file into the final file through the crop library. If the library fails,
 * openCropIntent downsamples and rotates the temporary file in place and sends it to a system crop
 * intent. The request codes let the calling activity tell the returned results apart.
 */
package com.evberel.android.app.model;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.arsnova.utils.info.DeviceUtil;
import com.evberel.android.app.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class Avatar {
    // These codes are passed to startActivityForResult and requestPermissions, so the caller's
    // result callbacks must compare against them.
    public static final int CAMERA_REQUEST = 1888;
    public static final int CROP_REQUEST = 1889;
    public static final int PERMISSION_REQUEST = 12;

    // Returns the decode divisor from the bounds read earlier. Example: a 4000x3000 image against
    // 1024x1024 gives ratios round(2.93)=3 and round(3.91)=4, so the divisor starts at 3. Then
    // 12,000,000/9 is about 1,333,333, which is below 2,097,152, so 3 is returned and the image
    // decodes near 1333x1000. An image that already fits returns 1.
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / reqHeight);
            final int halfWidth = Math.round((float) width / reqWidth);
            // The smaller ratio is taken first so neither side drops below the requested size at
            // this step.
            inSampleSize = (halfHeight >= halfWidth) ? halfWidth : halfHeight;
            final float totalPixels = width * height;
            final float requiredPixels = reqWidth * reqHeight * 2;
            // Raise the divisor until the decoded pixel count is at most twice the requested area.
            while ((totalPixels / (inSampleSize * inSampleSize)) > requiredPixels) {
                ++inSampleSize;
            }
        }
        return inSampleSize;
    }

    // This recycles the source bitmap, so callers must use only the returned bitmap afterwards.
    private static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();

        return rotatedBitmap;
    }

    private static Bitmap correctOrientation(Bitmap bitmap, @NonNull Uri selectedImage) throws IOException {
        // The EXIF data is read from the Uri's path, which works only for the file Uris used below
        // Android N.
        return correctOrientation(bitmap, new ExifInterface(selectedImage.getPath()));
    }

    private static Bitmap correctOrientation(Bitmap bitmap, @NonNull ExifInterface ei) {
        // A missing tag counts as normal orientation, and flipped or transposed values reach the
        // default case, which returns the bitmap unrotated.
        final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int rotatedAngle;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedAngle = 270;
                break;
            default:
                return bitmap;
        }

        return rotateBitmap(bitmap, rotatedAngle);
    }
    // For example "avatar" gives "avatar_temp.png" when temporary and "avatar.png" otherwise.
    private static String buildImageFileName(@NonNull final String fileName, final boolean temporary) {
        return temporary ? fileName + "_temp.png" : fileName + ".png";
    }

    // Returns true only for a non-empty array in which every entry is granted; a null or empty
    // array, as from an interrupted request, gives false.
    public static boolean checkPermissionResults(int[] grantResults) {
        if (grantResults != null && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @NonNull
    public static String getAppFolder() {
        return Environment.getExternalStorageDirectory() + "/.belmevel/";
    }

    @NonNull
    public static Uri getFileUri(Context context, @NonNull final String fileName, final boolean temporary) {
        // The parent folder is created up front so the camera or crop app can write the file
        // there.
        File file = new File(getAppFolder(), buildImageFileName(fileName, temporary));
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        // Without a context, as from the overloads below, the file's own Uri is returned.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, file Uris cannot be handed to other apps, so a content Uri is used.
            // This authority must match a FileProvider the app declares, or getUriForFile throws.
            return FileProvider.getUriForFile(context, "com.evberel.android.app.provider", file);
        }

        return Uri.fromFile(file);
    }

    @NonNull
    public static Uri getFileUri(@NonNull final String fileName) {
        return getFileUri(fileName, false);
    }

    @NonNull
    public static Uri getFileUri(@NonNull final String fileName, final boolean temporary) {
        return getFileUri(null, fileName, temporary);
    }

    // Decodes the image in two passes, corrects its EXIF rotation and writes it back over the same
    // Uri as PNG. The result is a smaller, upright file in place of the original.
    public static void handleSamplingAndRotationBitmap(@NonNull Context context,
                                                       @NonNull final Uri selectedImage) throws IOException {
        final int MAX_HEIGHT = 1024;
        final int MAX_WIDTH = 1024;

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        //noinspection ConstantConditions
        BitmapFactory.decodeStream(imageStream, null, options);
        // The first pass consumed the stream, so a new one is opened for the real decode.
        imageStream.close();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);

        Bitmap img;
        try {
            img = BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
            //noinspection ConstantConditions
            imageStream.close();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Content Uris have no file path, so EXIF is read through the content resolver.
            InputStream exifStream = context.getContentResolver().openInputStream(selectedImage);
            try {
                //noinspection ConstantConditions
                img = correctOrientation(img, new ExifInterface(exifStream));
            } finally {
                //noinspection ConstantConditions
                exifStream.close();
            }
        } else {
            // Below Android N the Uri comes from Uri.fromFile, so its path can be opened directly;
            // the InputStream constructor of ExifInterface exists only from N.
            img = correctOrientation(img, selectedImage);
        }

        OutputStream outstr = null;
        try {
            // Writing to the input Uri replaces the temporary file; failures are only printed, so
            // the caller is not told.
            outstr = context.getContentResolver().openOutputStream(selectedImage);
            //noinspection ConstantConditions
            img.compress(Bitmap.CompressFormat.PNG, 100, outstr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outstr != null) {
                try {
                    outstr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts camera to take a photo
     *
     * @param activity The calling activity
     * @param name     The name of the file to create, without the extension
     */
    @SuppressWarnings("ConstantConditions")
    public static void openCamera(Activity activity, @NonNull final String name) {
        // With no activity the call silently does nothing.
        if (activity == null) {
            return;
        }

        final int permissionCheckCamera = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);

        final int permissionCheckWrite = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Zero equals PERMISSION_GRANTED, so below Jelly Bean the read permission counts as
        // granted.
        int permissionCheckRead = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionCheckRead = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED
                || permissionCheckWrite != PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && permissionCheckRead != PackageManager.PERMISSION_GRANTED)) {
            // When the system wants a rationale for camera or write, only the explanation dialog
            // is shown and nothing is requested. The read permission is not checked for a
            // rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.activity_child_permission_alert_title)
                        .setMessage(R.string.activity_child_permission_alert_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                // Only the permissions still missing are requested; the answer reaches the
                // activity under PERMISSION_REQUEST, where checkPermissionResults can judge it.
                List<String> permissions = new LinkedList<>();
                if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CAMERA);
                }
                if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permissionCheckRead != PackageManager.PERMISSION_GRANTED
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                ActivityCompat.requestPermissions(activity,
                        permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST);
            }
            // The camera is not started on either branch, so the caller must call openCamera again
            // once access is granted.
            return;
        }

        Intent intent;
        // The camera writes to "<name>_temp.png", which openCrop and openCropIntent later read.
        Uri fileUri = getFileUri(activity, name, true);
        try {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (DeviceUtil.ifDeviceCanHaveFrontCamera()) {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1); //ask for front camera
            }
            intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            // If building the extras throws, a plain capture intent is used so the output Uri
            // below is still set.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // With EXTRA_OUTPUT the camera app saves the full image to the file instead of returning a
        // small bitmap in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        try {
            // Start failures, such as having no camera app, are printed and swallowed.
            activity.startActivityForResult(intent, CAMERA_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts crop activity
     *
     * @param activity The calling activity
     * @param name     The name of the file to crop
     */
    public static void openCrop(Activity activity, @NonNull final String name) {
        // The temporary file is the source and "<name>.png" the destination, cropped to a 6:5
        // aspect ratio.
        Uri fileUri = getFileUri(activity, name, true);
        Uri fileOutUri = getFileUri(activity, name, false);
        try {
            CropImage.activity(fileUri)
                    .setAspectRatio(6, 5)
                    .setOutputUri(fileOutUri)
                    .start(activity);
        } catch (Exception e) {
            // Any exception from starting the library's crop screen falls back to the system crop
            // intent.
            openCropIntent(activity, name);
        }
    }

    /**
     * Starts alternative crop activity if no crop library is found
     *
     * @param activity The calling activity
     * @param name     The name of the file to crop
     */
    @SuppressWarnings("SameParameterValue")
    public static void openCropIntent(Activity activity, @NonNull final String name) {
        Uri fileUri = getFileUri(activity, name, true);
        Uri fileOutUri = getFileUri(activity, name, false);
        try {
            // The file is resized and turned upright before cropping; an IOException is printed
            // and cropping goes on with the unchanged file.
            handleSamplingAndRotationBitmap(activity, fileUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This start call is not inside a try, so an exception from startActivityForResult reaches
        // the caller.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(fileUri, "image/*");
        cropIntent.putExtra("crop", "true");
        // The 6 by 5 ratio matches the one used in openCrop.
        cropIntent.putExtra("aspectX", 6);
        cropIntent.putExtra("aspectY", 5);
        cropIntent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop result is written to "<name>.png"
        // instead of being returned in the intent.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileOutUri);

        activity.startActivityForResult(cropIntent, CROP_REQUEST);
    }

    @SuppressWarnings("unused")
    public static void openPermissionsAlert(@NonNull Context context) {
        // Shows the same dialog as the rationale branch of openCamera.
        new AlertDialog.Builder(context)
                .setTitle(R.string.activity_child_permission_alert_title)
                .setMessage(R.string.activity_child_permission_alert_message)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Rotates bmp by 'rotate' degrees
     *
     * @param bmp    Bitmap to rotate
     * @param rotate Rotation value in degrees
     * @return Rotated bitmap
     */
    public static Bitmap rotateImage(@NonNull Bitmap bmp, float rotate) {
        // Unlike rotateBitmap, this does not recycle the input, so the caller still owns and must
        // release both bitmaps.
        Bitmap rotatedBitmap;
        Matrix m = new Matrix();
        m.postRotate(rotate);

        rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

        return rotatedBitmap;
    }
}
