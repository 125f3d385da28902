// Stand-in for the host API: what one execution did.
package org.jkiss.dbeaver.model.exec;

public class DBCStatistics {
    private String queryText;
    private long statementsCount;
    private long rowsFetched;

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public void addStatementsCount() {
        statementsCount++;
    }

    public void addRowsFetched(long rows) {
        rowsFetched += rows;
    }

    public long getRowsFetched() {
        return rowsFetched;
    }
}
