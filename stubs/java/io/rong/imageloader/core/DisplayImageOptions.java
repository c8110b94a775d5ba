/*
 * Stand-in for io.rong.imageloader.core.DisplayImageOptions (the image loader bundled with
 * RongCloud IM 2.x), which no registry serves: how ImageLoader shows one image: the placeholder
 * while loading and on failure, a delay, whether to cache in memory and on disk, how to decode,
 * how to display, and the handler the result is shown on.
 */
package io.rong.imageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;

import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.display.SimpleBitmapDisplayer;

/**
 * Only these options exist here. UIL's options also offer an image for an empty URI, pre- and
 * post-processors, decoding options and an extra for the downloader, and they accept any
 * BitmapDisplayer, where here only SimpleBitmapDisplayer fits.
 */
public class DisplayImageOptions {
    final int imageResOnLoading;
    final int imageResOnFail;
    final boolean resetViewBeforeLoading;
    final int delayBeforeLoading;
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final boolean considerExifParams;
    final ImageScaleType imageScaleType;
    final Bitmap.Config bitmapConfig;
    final SimpleBitmapDisplayer displayer;
    final Handler handler;

    private DisplayImageOptions(Builder builder) {
        imageResOnLoading = builder.imageResOnLoading;
        imageResOnFail = builder.imageResOnFail;
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
        delayBeforeLoading = builder.delayBeforeLoading;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        considerExifParams = builder.considerExifParams;
        imageScaleType = builder.imageScaleType;
        bitmapConfig = builder.bitmapConfig;
        displayer = builder.displayer;
        handler = builder.handler;
    }

    public static class Builder {
        private int imageResOnLoading;
        private int imageResOnFail;
        private boolean resetViewBeforeLoading;
        private int delayBeforeLoading;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExifParams;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private SimpleBitmapDisplayer displayer = new SimpleBitmapDisplayer();
        private Handler handler;

        public Builder showImageOnLoading(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        public Builder resetViewBeforeLoading(boolean reset) {
            resetViewBeforeLoading = reset;
            return this;
        }

        public Builder delayBeforeLoading(int delayMillis) {
            delayBeforeLoading = delayMillis;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            cacheOnDisk = cache;
            return this;
        }

        public Builder considerExifParams(boolean consider) {
            considerExifParams = consider;
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            imageScaleType = type;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder displayer(SimpleBitmapDisplayer bitmapDisplayer) {
            displayer = bitmapDisplayer;
            return this;
        }

        public Builder handler(Handler resultHandler) {
            handler = resultHandler;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
