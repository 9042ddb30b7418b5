package cn.ralnodor.footballD.data;

import android.content.Context;

import cn.ralnodor.footballD.data.config.store.CacheStore;
import cn.ralnodor.footballD.data.config.store.ImageCacheConfig;

/**
 * Both services are created eagerly. The getters lock on this holder and so contend with any other
 * code synchronizing on it.
 */
public class ServiceHolder {
    private ImageCacheConfig proxyService;
    private CacheStore cacheService;

    public ServiceHolder(final Context context) {
        this.proxyService = new ImageCacheConfig(context);
        this.cacheService = new CacheStore(context);
    }

    public ImageCacheConfig getProxyService() {
        synchronized (this) {
            return this.proxyService;
        }
    }

    public CacheStore getCacheService() {
        synchronized (this) {
            return this.cacheService;
        }
    }
}
