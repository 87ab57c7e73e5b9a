package com.valbefen.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers that re-encode an image file as a smaller JPEG (quality 80) in the app's external
 * pictures folder, or its cache folder when external storage is unavailable. Both return null
 * instead of throwing when the source is missing or cannot be decoded or written.
 */
public class ImagePath {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private ImagePath() {
    }

    /**
     * Decodes the image at path with its long side at most 1280 pixels, turned upright according
     * to its EXIF orientation, and saves it as IMG_&lt;millis&gt;.jpg.
     */
    public static File compressImage(Activity activity, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = readBounds(path);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        Bitmap bitmap = decode(path, sample);
        return bitmap == null ? null : save(activity, bitmap, "IMG_");
    }

    /**
     * Decodes the image at path, scales it to exactly width by height pixels and saves it as
     * CROP_&lt;millis&gt;.jpg.
     */
    public static File cropAndCompressImage(Activity activity, String path, int width, int height) {
        if (path == null || !new File(path).isFile() || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options bounds = readBounds(path);
        // Subsample only while the decoded image stays at least as large as the target.
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        Bitmap bitmap = decode(path, sample);
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return save(activity, scaled, "CROP_");
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Decodes with the given sample size and applies the EXIF rotation, if any.
     */
    private static Bitmap decode(String path, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static File save(Activity activity, Bitmap bitmap, String prefix) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
