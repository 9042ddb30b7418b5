package cn.ralnodor.footballD.data;

import android.content.Context;

import cn.ralnodor.footballD.data.config.store.WaterMarkItemStore;
import cn.ralnodor.footballD.data.config.store.WaterMarkCategoryStore;

/**
 * Both services are created eagerly. The getters lock on this holder and so contend with any other
 * code synchronizing on it.
 */
public class ServiceHolder {
    private WaterMarkCategoryStore proxyService;
    private WaterMarkItemStore cacheService;

    public ServiceHolder(final Context context) {
        this.proxyService = new WaterMarkCategoryStore(context);
        this.cacheService = new WaterMarkItemStore(context);
    }

    public WaterMarkCategoryStore getProxyService() {
        synchronized (this) {
            return this.proxyService;
        }
    }

    public WaterMarkItemStore getCacheService() {
        synchronized (this) {
            return this.cacheService;
        }
    }
}
