/*
 * A LitePal row for one watermark image: its server ids, download url and display name. The local
 * file path is derived from FileUtil.rootDir, categoryId and imageId. CacheStore keys rows by wid
 * and groups them by categoryId.
 */
package cn.ralnodor.footballD.persis.model;

import cn.ralnodor.footballD.persis.file.FileUtil;

import org.litepal.crud.DataSupport;

/**
 * A watermark image as the server sends it and as it is stored. Its file is
 * rootDir/watermark/categoryId/imageId. status 1 means keep, 2 means removed.
 */
public class WaterMarkItem extends DataSupport {
    /**
     * The key CacheStore uses to replace or delete this row.
     */
    private int wid;
    private int categoryId;
    private int imageId;
    private String url;
    private String name;
    private int status;

    public int getWid() {
        return wid;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getCategoryPath() {
        // rootDir is joined without a separator, so it must end with one. A rootDir of "/data/x/"
        // and categoryId 3 give "/data/x/watermark/3".
        return FileUtil.rootDir + "watermark/" + categoryId;
    }

    public String getSavePath() {
        // Adds imageId as the file name, giving ".../watermark/3/17" for imageId 17. Items in one
        // category share the directory from getCategoryPath.
        return getCategoryPath() + "/" + imageId;
    }
}
