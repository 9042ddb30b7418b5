/*
 * Stand-in for LitePal's ClusterQuery (org.litepal.crud, not served by any registry): the query that
 * DataSupport.where(..) starts.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions);
    }
}
