/*
 * Stand-in for io.rong.imageloader.cache.memory.impl.LruMemoryCache (the image loader bundled with
 * RongCloud IM 2.x), which no registry serves: keeps decoded images in memory up to a total size
 * in bytes, dropping the least recently used first.
 */
package io.rong.imageloader.cache.memory.impl;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruMemoryCache {
    private final int maxSize;
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>(0, 0.75f, true);
    private int size;

    public LruMemoryCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    public synchronized Bitmap get(String key) {
        return map.get(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        Bitmap old = map.put(key, bitmap);
        size += bitmap.getByteCount();
        if (old != null) {
            size -= old.getByteCount();
        }
        Iterator<Map.Entry<String, Bitmap>> eldest = map.entrySet().iterator();
        while (size > maxSize && eldest.hasNext()) {
            size -= eldest.next().getValue().getByteCount();
            eldest.remove();
        }
    }
}
