package cn.ralnodor.footballD.remote.net;

import android.graphics.Bitmap;
import android.support.v4.f.f;

import com.b.a.a.h;

/**
 * 图片缓存
 */
public class BitmapLruCache extends f
        implements h.b_2 {

    @Override
    protected int b(Object key, Object value) {
        return sizeOf((String) key, (Bitmap) value);
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    protected int sizeOf(String key, Bitmap value) {

        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap a(String s) {
        return (Bitmap) a((Object) s);
    }

    @Override
    public void b(String s, Bitmap bitmap) {
        a((Object) s, (Object) bitmap);
    }
}
