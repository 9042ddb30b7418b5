/*
 * Carries the page position for paged requests. A new instance asks for the first page of 15
 * items, and neither setter checks its range.
 */
package cn.ralnodor.footballD.remote.param;

/**
 * The page a paged api asks for: index counts from 1, count is the page size. Sent as
 * "page":{"count":..,"index":..}.
 */
public class PageParam {
    private int index = 1;
    private int count = 15;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
