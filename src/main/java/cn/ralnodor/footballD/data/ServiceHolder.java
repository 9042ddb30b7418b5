package cn.ralnodor.footballD.data;

import android.content.Context;

import cn.ralnodor.footballD.data.config.store.WaterMarkItemStore;
import cn.ralnodor.footballD.data.config.store.WaterMarkCategoryStore;

/**
 * Both stores are created eagerly. The getters lock on this holder and so contend with any other
 * code synchronizing on it.
 */
public class ServiceHolder {
    private WaterMarkCategoryStore categoryStore;
    private WaterMarkItemStore itemStore;

    public ServiceHolder(final Context context) {
        this.categoryStore = new WaterMarkCategoryStore(context);
        this.itemStore = new WaterMarkItemStore(context);
    }

    public WaterMarkCategoryStore getCategoryStore() {
        synchronized (this) {
            return this.categoryStore;
        }
    }

    public WaterMarkItemStore getItemStore() {
        synchronized (this) {
            return this.itemStore;
        }
    }
}
