/*
 * Stand-in for io.rong.imageloader.core.decode.BaseImageDecoder (the image loader bundled with
 * RongCloud IM 2.x), which no registry serves: decodes an image's bytes, shrinking it toward a
 * target size as the scale type says and, when asked, turning it upright by its EXIF orientation.
 */
package io.rong.imageloader.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import io.rong.imageloader.core.assist.ImageScaleType;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class BaseImageDecoder {
    private final boolean loggingEnabled;

    public BaseImageDecoder(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public Bitmap decode(byte[] data, int targetWidth, int targetHeight, ImageScaleType scaleType, Bitmap.Config config,
                         boolean considerExifParams) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sampleSize = 1;
        if (scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2 && targetWidth > 0 && targetHeight > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= targetWidth && bounds.outHeight / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap != null && considerExifParams) {
            int degrees = exifRotation(data);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        if (loggingEnabled) {
            Log.d("ImageLoader", "decoded " + bounds.outWidth + "x" + bounds.outHeight + " with sample size " + sampleSize
                    + (bitmap == null ? ": failed" : ""));
        }
        return bitmap;
    }

    private static int exifRotation(byte[] data) {
        try {
            int orientation = new ExifInterface(new ByteArrayInputStream(data))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored EXIF orientations count as upright here. UIL also flips images for those.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
