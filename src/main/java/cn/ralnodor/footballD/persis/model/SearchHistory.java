/*
 * A LitePal row for one past search. Only the keyword can be read back through this class; type
 * and timestamp can only be set here.
 */
package cn.ralnodor.footballD.persis.model;

import org.litepal.crud.DataSupport;

import java.util.Date;

/**
 * A search the user made, stored so it can be offered again. type is the search type.
 */
public class SearchHistory extends DataSupport {
    private String keyword;
    private int type;
    /** When it was first saved, in ms. */
    private long timestamp;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(Date timestamp) {
        // Stored as milliseconds since the epoch. A null Date throws NullPointerException here.
        this.timestamp = timestamp.getTime();
    }
}
