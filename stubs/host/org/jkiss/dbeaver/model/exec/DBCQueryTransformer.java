// Stand-in for the host API: rewrites a query before it runs.
package org.jkiss.dbeaver.model.exec;

public interface DBCQueryTransformer {
    String transformQueryString(String query, long offset, long length);
}
