// Stand-in for the host API: a session of an execution context.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession extends AutoCloseable {
    DBCExecutionContext getExecutionContext();

    DBPDataSource getDataSource();

    DBCStatement prepareStatement(DBCStatementType type, String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException;

    void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException;

    @Override
    void close();
}
