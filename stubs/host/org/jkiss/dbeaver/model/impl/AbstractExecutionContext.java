// Stand-in for the host API: base of an execution context.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractExecutionContext<DATASOURCE extends DBPDataSource, CONTEXT> implements DBCExecutionContext {
    protected final DATASOURCE dataSource;
    protected final String purpose;

    protected AbstractExecutionContext(DATASOURCE dataSource, String purpose) {
        this.dataSource = dataSource;
        this.purpose = purpose;
    }

    public DATASOURCE getDataSource() {
        return dataSource;
    }

    public abstract void connect(DBRProgressMonitor monitor) throws DBCException;

    /**
     * This does nothing in this stub, unlike the host, which applies bootstrap settings such as
     * auto-commit.
     */
    protected void initContextBootstrap(DBRProgressMonitor monitor, boolean autoCommit) {
    }

    protected void closeContext() {
    }
}
