// Stand-in for the host API: base of a data source with one main execution context.
package org.jkiss.dbeaver.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractSimpleDataSource<EXEC extends DBCExecutionContext> implements DBPDataSource {
    private final DBPDataSourceContainer container;
    private final List<EXEC> allContexts = new ArrayList<>();
    protected EXEC executionContext;

    protected AbstractSimpleDataSource(DBPDataSourceContainer container) {
        this.container = container;
    }

    public DBPDataSourceContainer getContainer() {
        return container;
    }

    public EXEC getDefaultContext() {
        return executionContext;
    }

    public void addExecutionContext(EXEC context) {
        allContexts.add(context);
    }

    public void removeExecutionContext(EXEC context) {
        allContexts.remove(context);
    }

    @Override
    public void shutdown(DBRProgressMonitor monitor) {
        for (EXEC context : new ArrayList<>(allContexts)) {
            context.close();
        }
    }

    /**
     * Gives null in this stub, unlike the host, which returns the container's name.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }
}
