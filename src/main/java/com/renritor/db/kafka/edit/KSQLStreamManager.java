/*
 * Lets the platform's table editor handle existing KSQL streams. Streams are resolved through the
 * data source's stream cache and expose fields as child objects, but creating a stream always
 * fails.
 */
package com.renritor.db.kafka.edit;

import com.renritor.db.kafka.model.KSQLDataSource;
import com.renritor.db.kafka.model.KSQLField;
import com.renritor.db.kafka.model.KSQLStream;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.impl.sql.edit.struct.SQLTableManager;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public class KSQLStreamManager extends SQLTableManager<KSQLStream, KSQLDataSource> {


    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        // No maker options are enabled for streams.
        return 0;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, KSQLStream> getObjectsCache(KSQLStream object)
    {
        return object.getDataSource().getStreamCache();
    }

    @Override
    protected KSQLStream createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException {
        // Thrown on every call, so the editor can never create a stream; only streams already held
        // in the stream cache can be worked with.
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public Class<? extends DBSObject>[] getChildTypes() {
        // Fields are the only child type, which is how the editor lists a stream's columns.
        return CommonUtils.array(KSQLField.class);
    }

}
