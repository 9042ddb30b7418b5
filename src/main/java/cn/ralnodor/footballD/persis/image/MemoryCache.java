/*
 * Keeps decoded bitmaps in memory by url so they need not be fetched or decoded again. get returns
 * null on a miss, and put skips null bitmaps, so a failed load is simply tried again the next
 * time.
 */
package cn.ralnodor.footballD.persis.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Decoded bitmaps by url, up to an eighth of the VM's memory; the least recently used go first.
 */
public class MemoryCache {
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Bytes per row times rows: a 100 by 100 ARGB_8888 bitmap counts as 400 × 100 = 40,000
            // bytes.
            return value.getRowBytes() * value.getHeight();
        }
    };

    public Bitmap get(String url) {
        return cache.get(url);
    }

    /** A null bitmap (failed download) is not cached. */
    public void put(String url, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
