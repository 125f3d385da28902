// Stand-in for the host API: adds a row limit to a query.
package org.jkiss.dbeaver.model.impl.sql;

import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;

public class QueryTransformerLimit implements DBCQueryTransformer {
    private final boolean supportsOffset;

    public QueryTransformerLimit(boolean supportsExtendedLimit, boolean supportsOffset) {
        this.supportsOffset = supportsOffset;
    }

    @Override
    public String transformQueryString(String query, long offset, long length) {
        String limited = query + " LIMIT " + length;
        return supportsOffset && offset > 0 ? limited + " OFFSET " + offset : limited;
    }
}
