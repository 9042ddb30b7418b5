/*
 * Generic page of watermark categories of type T and watermarks of type V, with their totals and a
 * modification time.
 */
package cn.ralnodor.footballD.remote.pojo;

import java.util.List;

public class WatermarkListPojo <T, V> {
    public PagePojo page;
    public List<T> watermarkCategoryList;
    public List<V> watermarkList;
    public int watermarkCategoryTotal;
    public int watermarkTotal;
    public long modifyTime;

    public WatermarkListPojo(){
        super();
    }

}
