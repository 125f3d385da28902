// Stand-in for the host API: the columns of a result set.
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCResultSetMetaData {
    List<DBCAttributeMetaData> getAttributes();
}
