/*
 * A memory cache for Volley's ImageLoader that measures each bitmap in bytes, so the maxSize given
 * to the constructor is a byte budget rather than an entry count.
 */
package cn.ralnodor.footballD.remote.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片缓存
 */
public class BitmapLruCache extends LruCache
        implements ImageLoader.ImageCache {

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOf((String) key, (Bitmap) value);
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    protected int sizeOf(String key, Bitmap value) {

        // The size is bytes per row times the row count; e.g. rows of 400 bytes at a height of 50
        // count as 20000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String s) {
        return (Bitmap) get(s);
    }

    @Override
    public void putBitmap(String s, Bitmap bitmap) {
        put(s, bitmap);
    }
}
