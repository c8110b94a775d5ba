/*
 * Rounds an image's corners as one of Glide's bitmap transformations. The constructor turns the dp
 * radius into pixels once, using the screen density. transform then hands the bitmap to Glide's
 * own corner rounding. equals, hashCode and updateDiskCacheKey all depend only on the pixel
 * radius, so Glide treats two instances with the same radius as the same transformation and can
 * reuse cached results.
 */
package com.zallavia.client.improve.json;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide transformation that rounds the image's corners. The radius is in dp; 0 leaves the
 * image as it is.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * The class name is fed into the disk cache key, so this transformation's results do not share
     * cache entries with other transformations.
     */
    private static final String ID = "com.zallavia.client.improve.json.RoundedCornersTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radiusPx;

    public RoundedCornersTransformation(Context context, int radiusDp) {
        // Rounded to the nearest pixel. For example, 8 dp at density 2.75 is 22 px, and 3 dp at
        // density 1.5 is 4.5, which rounds to 5.
        this.radiusPx = Math.round(radiusDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // For a zero or negative radius the input is returned unchanged, so no new bitmap is made.
        if (radiusPx <= 0) {
            return toTransform;
        }
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).radiusPx == radiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The digest takes the id bytes and then the radius as four big-endian bytes, which is the
        // same value that equals compares.
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array());
    }
}
