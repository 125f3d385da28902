// Stand-in for the host API: base of a statement.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public abstract class AbstractStatement<SESSION extends DBCSession> implements DBCStatement {
    protected final SESSION connection;
    protected DBCExecutionSource source;

    protected AbstractStatement(SESSION connection) {
        this.connection = connection;
    }

    @Override
    public SESSION getSession() {
        return connection;
    }

    @Override
    public void setStatementSource(DBCExecutionSource source) {
        this.source = source;
    }

    @Override
    public void close() {
    }
}
