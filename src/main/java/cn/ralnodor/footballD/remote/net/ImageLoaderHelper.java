package cn.ralnodor.footballD.remote.net;

import android.app.ActivityManager;
import android.content.Context;

import com.b.a.a.h;
import com.b.a.a.k;
import com.b.a.m;
import com.b.a.n;

public class ImageLoaderHelper {

    private static n requestQueue;

    private static h imageLoader;

    public static void init(Context context) {
        requestQueue = k.a(context);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        int cacheSize = memClass * 1024 * 1024 / 8;// 内存缓存大小，使用八分之一的内存作为缓存
        imageLoader = new h(requestQueue, new BitmapLruCache(cacheSize));
    }

    public static void add(m<?> req) {
        addWithTag(req, null);
    }

    public static void addWithTag(m<?> req, Object tag) {
        if (tag != null) {
            req.b(tag);
        }
        requestQueue.a(req);
    }

    public static h getImageLoader() {
        if (imageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        }
        return imageLoader;
    }
}
