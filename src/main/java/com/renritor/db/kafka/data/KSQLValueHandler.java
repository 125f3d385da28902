/*
 * Provides value handlers to the DBeaver data model, giving back the single shared
 * KSQLDefaultHandler instance whatever data source, format settings or typed object is asked
 * about.
 */
package com.renritor.db.kafka.data;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class KSQLValueHandler implements DBDValueHandlerProvider {
    @Nullable
    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject typedObject) {
        // All three arguments are ignored, so every column type gets the same handler.
        return KSQLDefaultHandler.INSTANCE;
    }
}
