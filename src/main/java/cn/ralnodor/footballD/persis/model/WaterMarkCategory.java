/*
 * A LitePal row for one watermark category, which ImageCacheConfig keys by cid. Callers attach the
 * list of the category's items for display.
 */
package cn.ralnodor.footballD.persis.model;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * A watermark category as the server sends it and as it is stored. status 1 means keep, 2 means
 * removed.
 */
public class WaterMarkCategory extends DataSupport {
    /**
     * The server's id. ImageCacheConfig matches rows by it, and CacheStore.findByCategory compares
     * it against WaterMarkItem.categoryId.
     */
    private int cid;
    private String name;
    /**
     * The model keeps whatever value the server sends; nothing here checks it against 1 or 2.
     */
    private int status;

    /** Filled from the item table when the categories are shown; not stored with the category. */
    public List<WaterMarkItem> waterMarkItems;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWaterMarkItems(List<WaterMarkItem> waterMarkItems) {
        this.waterMarkItems = waterMarkItems;
    }
}
