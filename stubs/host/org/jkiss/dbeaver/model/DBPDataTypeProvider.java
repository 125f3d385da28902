// Stand-in for the host API: a data source's data types.
package org.jkiss.dbeaver.model;

import java.util.List;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public interface DBPDataTypeProvider {
    DBPDataKind resolveDataKind(String typeName, int typeID);

    DBSDataType resolveDataType(DBRProgressMonitor monitor, String typeFullName);

    List<DBSDataType> getLocalDataTypes();

    DBSDataType getLocalDataType(String typeName);

    DBSDataType getLocalDataType(int typeID);

    String getDefaultDataTypeName(DBPDataKind dataKind);
}
