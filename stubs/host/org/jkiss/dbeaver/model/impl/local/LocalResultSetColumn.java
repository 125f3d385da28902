// Stand-in for the host API: a column of a result set kept in memory.
package org.jkiss.dbeaver.model.impl.local;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCResultSet;

public class LocalResultSetColumn implements DBCAttributeMetaData {
    protected final DBCResultSet resultSet;
    private final String label;
    private final DBPDataKind dataKind;

    /**
     * The index is dropped in this stub, unlike the host, which keeps it as the column's position.
     */
    public LocalResultSetColumn(DBCResultSet resultSet, int index, String label, DBPDataKind dataKind) {
        this.resultSet = resultSet;
        this.label = label;
        this.dataKind = dataKind;
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public DBPDataKind getDataKind() {
        return dataKind;
    }
}
