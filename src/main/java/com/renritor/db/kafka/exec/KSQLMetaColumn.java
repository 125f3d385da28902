/*
 * Column description owned by a KSQLPushResultSet. getMeta builds it with a zero-based position,
 * name and data kind.
 */
package com.renritor.db.kafka.exec;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.local.LocalResultSetColumn;

public class KSQLMetaColumn extends LocalResultSetColumn {

    public KSQLMetaColumn(KSQLPushResultSet resultSet, int position, String name, DBPDataKind dataKind) {
        super(resultSet, position, name, dataKind);
    }

    public KSQLPushResultSet getResultSet() {
        return (KSQLPushResultSet) resultSet;
    }

}
