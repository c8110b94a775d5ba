/*
 * Stand-in for Umeng share's com.umeng.socialize.media.UMImage, which no registry serves.
 * An image to share: a URL or a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final String url;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
    }

    /** The image's URL, or null for a bitmap image. */
    public String toUrl() {
        return url;
    }
}
