// Stand-in for the host API: base of a session.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractSession implements DBCSession {
    protected final DBRProgressMonitor monitor;
    protected final DBCExecutionPurpose purpose;
    protected final String taskTitle;

    protected AbstractSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle) {
        this.monitor = monitor;
        this.purpose = purpose;
        this.taskTitle = taskTitle;
    }

    public boolean isLoggingEnabled() {
        return true;
    }

    /**
     * Empty here; the host's session ends its monitor task and logs the close.
     */
    @Override
    public void close() {
    }
}
