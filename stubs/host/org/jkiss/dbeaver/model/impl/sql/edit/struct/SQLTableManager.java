// Stand-in for the host API: base of the editor's manager of one table type.
package org.jkiss.dbeaver.model.impl.sql.edit.struct;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public abstract class SQLTableManager<OBJECT extends DBSObject, CONTAINER extends DBSObject> {

    public abstract long getMakerOptions(DBPDataSource dataSource);

    public abstract DBSObjectCache<? extends DBSObject, OBJECT> getObjectsCache(OBJECT object);

    public abstract Class<? extends DBSObject>[] getChildTypes();

    protected abstract OBJECT createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException;

    /**
     * Only delegates to createDatabaseObject; the host's version also adds the new object's create
     * command to the command context.
     */
    public OBJECT createNewObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException {
        return createDatabaseObject(monitor, context, container, copyFrom, options);
    }
}
