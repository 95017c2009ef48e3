// Stand-in for android-image-cropper's com.theartofdev.edmodo.cropper.CropImageActivity (not served by any
// registry here). Without the library's crop window it crops straight away: the source image, turned
// upright from its EXIF orientation, is cut to the largest centred area of the asked aspect ratio and
// written as JPEG to the output Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /** Longest side the source is decoded at, to keep the bitmap small. */
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Uri output = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT);
        Intent result = new Intent();
        try {
            Bitmap cropped = crop(upright(decode(source), source),
                    intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
            OutputStream out = getContentResolver().openOutputStream(output);
            if (out == null) {
                throw new IOException("cannot write " + output);
            }
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, output);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(source);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = open(source);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        return bitmap;
    }

    private Bitmap upright(Bitmap bitmap, Uri source) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return bitmap;
        }
        InputStream in = open(source);
        int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        in.close();
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The largest centred rectangle of ratio aspectX:aspectY; the whole image when no ratio is asked.
     */
    private static Bitmap crop(Bitmap bitmap, int aspectX, int aspectY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        if ((long) width * aspectY > (long) height * aspectX) {
            width = (int) ((long) height * aspectX / aspectY);
        } else {
            height = (int) ((long) width * aspectY / aspectX);
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        return in;
    }
}
