/*
 * Stand-in for io.rong.imageloader.core.ImageLoaderConfiguration (the image loader bundled with
 * RongCloud IM 2.x), which no registry serves: ImageLoader's set-up: the size images are decoded
 * to, the worker threads, the memory and disk caches, the downloader, the decoder and the default
 * display options. A memory or disk cache given here is used as given, so the size limits set
 * alongside only shape the caches built when none is given (the disk cache built then, like the
 * one the app gives, keeps every file).
 */
package io.rong.imageloader.core;

import android.content.Context;
import android.util.DisplayMetrics;

import io.rong.imageloader.cache.disc.impl.UnlimitedDiskCache;
import io.rong.imageloader.cache.disc.naming.HashCodeFileNameGenerator;
import io.rong.imageloader.cache.memory.impl.LruMemoryCache;
import io.rong.imageloader.core.assist.QueueProcessingType;
import io.rong.imageloader.core.decode.BaseImageDecoder;
import io.rong.imageloader.core.download.BaseImageDownloader;

import java.io.File;

public class ImageLoaderConfiguration {
    final int maxImageWidth;
    final int maxImageHeight;
    final int threadPoolSize;
    final int threadPriority;
    final QueueProcessingType tasksProcessingOrder;
    final LruMemoryCache memoryCache;
    final UnlimitedDiskCache diskCache;
    final BaseImageDownloader downloader;
    final BaseImageDecoder decoder;
    final DisplayImageOptions defaultDisplayImageOptions;
    final boolean writeLogs;

    private ImageLoaderConfiguration(Builder builder) {
        DisplayMetrics metrics = builder.context.getResources().getDisplayMetrics();
        maxImageWidth = builder.maxImageWidth > 0 ? builder.maxImageWidth : metrics.widthPixels;
        maxImageHeight = builder.maxImageHeight > 0 ? builder.maxImageHeight : metrics.heightPixels;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        tasksProcessingOrder = builder.tasksProcessingOrder;
        if (builder.memoryCache != null) {
            memoryCache = builder.memoryCache;
        } else {
            int size = builder.memoryCacheSize;
            // A size of zero or less falls back to the percentage, and an unset percentage to 12%
            // of the heap limit (256 MB gives about 30.7 MB). UIL rejects such sizes, and
            // percentages outside 1 to 99, with IllegalArgumentException, and by default uses an
            // eighth of the memory class.
            if (size <= 0) {
                int percentage = builder.memoryCacheSizePercentage > 0 ? builder.memoryCacheSizePercentage : 12;
                size = (int) (Runtime.getRuntime().maxMemory() * percentage / 100);
            }
            memoryCache = new LruMemoryCache(size);
        }
        diskCache = builder.diskCache != null ? builder.diskCache
                : new UnlimitedDiskCache(new File(builder.context.getCacheDir(), "images"));
        // The generator replaces the naming of a disk cache the app passed in as well. UIL applies
        // it only to a disk cache it builds itself, and ignores it, with a warning, when a cache
        // is given.
        if (builder.fileNameGenerator != null) {
            diskCache.setFileNameGenerator(builder.fileNameGenerator);
        }
        downloader = builder.downloader != null ? builder.downloader : new BaseImageDownloader(builder.context);
        decoder = builder.decoder != null ? builder.decoder : new BaseImageDecoder(builder.writeLogs);
        defaultDisplayImageOptions = builder.defaultDisplayImageOptions != null ? builder.defaultDisplayImageOptions
                : new DisplayImageOptions.Builder().build();
        writeLogs = builder.writeLogs;
    }

    public static class Builder {
        private final Context context;
        private int maxImageWidth;
        private int maxImageHeight;
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        private QueueProcessingType tasksProcessingOrder = QueueProcessingType.FIFO;
        private LruMemoryCache memoryCache;
        private int memoryCacheSize;
        private int memoryCacheSizePercentage;
        private UnlimitedDiskCache diskCache;
        private HashCodeFileNameGenerator fileNameGenerator;
        private BaseImageDownloader downloader;
        private BaseImageDecoder decoder;
        private DisplayImageOptions defaultDisplayImageOptions;
        private boolean writeLogs;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder memoryCacheExtraOptions(int maxWidth, int maxHeight) {
            maxImageWidth = maxWidth;
            maxImageHeight = maxHeight;
            return this;
        }

        /** Disk copies are kept as downloaded, so these sizes (and the processor) change nothing. */
        public Builder diskCacheExtraOptions(int maxWidth, int maxHeight, Object processorForDiskCache) {
            return this;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public Builder threadPriority(int priority) {
            threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            tasksProcessingOrder = type;
            return this;
        }

        /** Images are kept in memory under their URI alone, so only one size of each is ever cached. */
        public Builder denyCacheImageMultipleSizesInMemory() {
            return this;
        }

        public Builder memoryCache(LruMemoryCache cache) {
            memoryCache = cache;
            return this;
        }

        public Builder memoryCacheSize(int bytes) {
            memoryCacheSize = bytes;
            return this;
        }

        public Builder memoryCacheSizePercentage(int percentage) {
            memoryCacheSizePercentage = percentage;
            return this;
        }

        public Builder diskCache(UnlimitedDiskCache cache) {
            diskCache = cache;
            return this;
        }

        public Builder diskCacheSize(int bytes) {
            return this;
        }

        public Builder diskCacheFileCount(int count) {
            return this;
        }

        public Builder diskCacheFileNameGenerator(HashCodeFileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder imageDownloader(BaseImageDownloader imageDownloader) {
            downloader = imageDownloader;
            return this;
        }

        public Builder imageDecoder(BaseImageDecoder imageDecoder) {
            decoder = imageDecoder;
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            defaultDisplayImageOptions = options;
            return this;
        }

        public Builder writeDebugLogs() {
            writeLogs = true;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
