/*
 * Persists WaterMarkCategory rows through LitePal and lists them all, with cid as the key, matched
 * as a string. The constructor keeps nothing of the context.
 */
package cn.ralnodor.footballD.data.config.store;

import android.content.Context;

import cn.ralnodor.footballD.persis.model.WaterMarkCategory;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The stored watermark categories, one row per cid.
 */
public class ImageCacheConfig {

    public ImageCacheConfig(Context context) {
    }

    /** Replaces the row with the same cid, or adds one. */
    public void saveCategory(WaterMarkCategory category) {
        String cid = String.valueOf(category.getCid());
        // Same insert-or-update as CacheStore.saveItem: every existing row with this cid is
        // rewritten; otherwise one row is added.
        if (DataSupport.where("cid = ?", cid).find(WaterMarkCategory.class).isEmpty()) {
            category.save();
        } else {
            category.updateAll("cid = ?", cid);
        }
    }

    public void deleteCategory(int cid) {
        DataSupport.deleteAll(WaterMarkCategory.class, "cid = ?", String.valueOf(cid));
    }

    /**
     * No filter is applied, so categories whose status marks them removed are returned too.
     */
    public List<WaterMarkCategory> findAll() {
        return DataSupport.findAll(WaterMarkCategory.class);
    }
}
