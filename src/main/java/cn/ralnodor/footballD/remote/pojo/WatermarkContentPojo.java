/*
 * Holds one watermark selection by watermark, category and image id, plus its text and untyped
 * lists of contents and ids.
 */
package cn.ralnodor.footballD.remote.pojo;

import java.util.List;

public class WatermarkContentPojo {

    public Integer watermarkId;
    public Integer watermarkCategoryId;
    public Integer imageId;
    public String content;
    public List contents;
    public List watermarkCategoryIds;
    public List watermarkIds;

    public WatermarkContentPojo(){
        super();
    }
}
