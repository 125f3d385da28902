// Stand-in for the host API: the query manager, which logs statements and result sets.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public class QMUtils {
    private static final Handler DEFAULT_HANDLER = new Handler();

    public static Handler getDefaultHandler() {
        return DEFAULT_HANDLER;
    }

    /**
     * Only writes debug log lines, while the host's handler passes each event on to its query
     * manager.
     */
    public static class Handler {
        private static final Log log = Log.getLog(QMUtils.class);

        public void handleStatementOpen(DBCStatement statement) {
            log.debug("Statement open: " + statement.getQueryString());
        }

        public void handleStatementExecuteBegin(DBCStatement statement) {
            log.debug("Statement execute: " + statement.getQueryString());
        }

        public void handleStatementExecuteEnd(DBCStatement statement, long rows, Throwable error) {
            log.debug("Statement end: " + statement.getQueryString() + (error == null ? "" : " failed: " + error));
        }

        public void handleResultSetClose(DBCResultSet resultSet, long rowCount) {
            log.debug("Result set closed after " + rowCount + " rows");
        }
    }
}
