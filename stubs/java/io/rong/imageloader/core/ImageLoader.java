/*
 * Stand-in for io.rong.imageloader.core.ImageLoader (the image loader bundled with RongCloud IM
 * 2.x), which no registry serves. After init with a configuration, displayImage shows the image
 * of a URL, file or content URI in an ImageView: from the memory cache at once, else loaded off
 * the main thread (disk cache, else the downloader), decoded, cached, and shown on the options'
 * handler, unless the view has been given another image meanwhile. loadImageSync does the same
 * load on the calling thread and returns the image (null when it can't be had).
 */
package io.rong.imageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static volatile ImageLoader instance;

    private ImageLoaderConfiguration configuration;
    private ExecutorService executor;
    private final Map<ImageView, String> wanted = new WeakHashMap<>();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** Sets the loader up; later calls are ignored, as the first configuration stays. */
    public synchronized void init(ImageLoaderConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("configuration is null");
        }
        if (configuration != null) {
            return;
        }
        configuration = config;
        final int priority = config.threadPriority;
        executor = new ThreadPoolExecutor(config.threadPoolSize, config.threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, "image-loader");
                    thread.setDaemon(true);
                    thread.setPriority(priority);
                    return thread;
                });
    }

    private synchronized ImageLoaderConfiguration configuration() {
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader has not been initialised with a configuration");
        }
        return configuration;
    }

    public void displayImage(final String uri, final ImageView imageView) {
        final ImageLoaderConfiguration config = configuration();
        final DisplayImageOptions options = config.defaultDisplayImageOptions;
        synchronized (wanted) {
            wanted.put(imageView, uri);
        }
        // For an empty URI this stub shows the failure image, or leaves the view as it is. UIL
        // instead shows its separate empty-URI image or clears the view.
        if (TextUtils.isEmpty(uri)) {
            showFailure(imageView, options);
            return;
        }
        Bitmap cached = options.cacheInMemory ? config.memoryCache.get(uri) : null;
        if (cached != null) {
            options.displayer.display(cached, imageView);
            return;
        }
        if (options.imageResOnLoading != 0) {
            imageView.setImageResource(options.imageResOnLoading);
        } else if (options.resetViewBeforeLoading) {
            imageView.setImageDrawable(null);
        }
        final Handler handler = options.handler != null ? options.handler : new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            if (options.delayBeforeLoading > 0) {
                try {
                    Thread.sleep(options.delayBeforeLoading);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            final Bitmap bitmap = load(config, options, uri);
            handler.post(() -> {
                synchronized (wanted) {
                    if (!uri.equals(wanted.get(imageView))) {
                        return;
                    }
                    wanted.remove(imageView);
                }
                if (bitmap != null) {
                    options.displayer.display(bitmap, imageView);
                } else {
                    showFailure(imageView, options);
                }
            });
        });
    }

    public Bitmap loadImageSync(String uri) {
        ImageLoaderConfiguration config = configuration();
        return TextUtils.isEmpty(uri) ? null : load(config, config.defaultDisplayImageOptions, uri);
    }

    private static void showFailure(ImageView imageView, DisplayImageOptions options) {
        if (options.imageResOnFail != 0) {
            imageView.setImageResource(options.imageResOnFail);
        }
    }

    private static Bitmap load(ImageLoaderConfiguration config, DisplayImageOptions options, String uri) {
        Bitmap bitmap = options.cacheInMemory ? config.memoryCache.get(uri) : null;
        if (bitmap != null) {
            return bitmap;
        }
        try {
            byte[] data = null;
            File file = options.cacheOnDisk ? config.diskCache.get(uri) : null;
            // In this stub, a cached file that fails to decode gives null. UIL then downloads the
            // image again.
            if (file != null) {
                data = readAll(new FileInputStream(file));
            }
            if (data == null) {
                data = readAll(config.downloader.getStream(uri));
                if (options.cacheOnDisk) {
                    config.diskCache.save(uri, data);
                }
            }
            // Images are decoded toward the configuration's maximum size, not toward the size of
            // the target view as UIL does.
            bitmap = config.decoder.decode(data, config.maxImageWidth, config.maxImageHeight, options.imageScaleType,
                    options.bitmapConfig, options.considerExifParams);
        } catch (IOException e) {
            if (config.writeLogs) {
                Log.d(TAG, "could not load " + uri + ": " + e);
            }
            return null;
        }
        if (bitmap != null && options.cacheInMemory) {
            config.memoryCache.put(uri, bitmap);
        }
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
