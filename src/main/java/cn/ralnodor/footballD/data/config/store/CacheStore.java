/*
 * Persists WaterMarkItem rows through LitePal's DataSupport and reads them back by category. wid
 * serves as the item key and categoryId as the grouping, and both are matched as strings in the
 * where clauses. The constructor keeps nothing of the context.
 */
package cn.ralnodor.footballD.data.config.store;

import android.content.Context;

import cn.ralnodor.footballD.persis.model.WaterMarkItem;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The stored watermark items, one row per wid.
 */
public class CacheStore {

    public CacheStore(Context context) {
    }

    /** Replaces the row with the same wid, or adds one. */
    public void saveItem(WaterMarkItem item) {
        String wid = String.valueOf(item.getWid());
        // Looks the wid up first, then inserts or updates. If several rows already share the wid,
        // updateAll rewrites every one of them.
        if (DataSupport.where("wid = ?", wid).find(WaterMarkItem.class).isEmpty()) {
            item.save();
        } else {
            item.updateAll("wid = ?", wid);
        }
    }

    public void deleteItem(int wid) {
        DataSupport.deleteAll(WaterMarkItem.class, "wid = ?", String.valueOf(wid));
    }

    public void deleteItemsOfCategory(int cid) {
        DataSupport.deleteAll(WaterMarkItem.class, "categoryId = ?", String.valueOf(cid));
    }

    public List<WaterMarkItem> findByCategory(int cid) {
        return DataSupport.where("categoryId = ?", String.valueOf(cid)).find(WaterMarkItem.class);
    }
}
