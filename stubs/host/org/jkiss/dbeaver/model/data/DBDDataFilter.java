// Stand-in for the host API: the filter the host puts on a data view.
package org.jkiss.dbeaver.model.data;

import org.jkiss.utils.CommonUtils;

public class DBDDataFilter {
    private final String where;

    public DBDDataFilter(String where) {
        this.where = where;
    }

    public boolean hasConditions() {
        return !CommonUtils.isEmpty(where);
    }

    public String getWhere() {
        return where;
    }
}
