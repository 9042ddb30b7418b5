/*
 * Generic container pairing a page of items with its paging counters.
 */
package cn.ralnodor.footballD.remote.pojo;

import java.util.List;

public class ListPagePojo<T> {
    public PagePojo page;
    public List<T> list;

    public ListPagePojo(){
        super();
    }
}
