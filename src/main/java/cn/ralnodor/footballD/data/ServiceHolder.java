package cn.ralnodor.footballD.data;

import android.content.Context;

import cn.ralnodor.footballD.data.config.store.CacheStore;
import cn.ralnodor.footballD.data.config.store.ImageCacheConfig;

/**
 * Both stores are created eagerly. The getters lock on this holder and so contend with any other
 * code synchronizing on it.
 */
public class ServiceHolder {
    private ImageCacheConfig categoryStore;
    private CacheStore itemStore;

    public ServiceHolder(final Context context) {
        this.categoryStore = new ImageCacheConfig(context);
        this.itemStore = new CacheStore(context);
    }

    public ImageCacheConfig getCategoryStore() {
        synchronized (this) {
            return this.categoryStore;
        }
    }

    public CacheStore getItemStore() {
        synchronized (this) {
            return this.itemStore;
        }
    }
}
