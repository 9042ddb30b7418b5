/*
 * Holds one process-wide Volley request queue and an ImageLoader backed by BitmapLruCache. init
 * must run before add, addWithTag or getImageLoader, because the queue and the loader are created
 * only there. getImageLoader throws if init has not run.
 */
package cn.ralnodor.footballD.remote.net;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class ImageLoaderHelper {

    private static RequestQueue requestQueue;

    private static ImageLoader imageLoader;

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        // The memory class is in megabytes; e.g. 64 gives 64*1024*1024/8 = 8388608 bytes for the
        // bitmap cache.
        int cacheSize = memClass * 1024 * 1024 / 8;// 内存缓存大小，使用八分之一的内存作为缓存
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(cacheSize));
    }

    public static void add(Request<?> req) {
        addWithTag(req, null);
    }

    public static void addWithTag(Request<?> req, Object tag) {
        // A null tag leaves any tag already set on the request unchanged.
        if (tag != null) {
            req.setTag(tag);
        }
        requestQueue.add(req);
    }

    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        }
        return imageLoader;
    }
}
