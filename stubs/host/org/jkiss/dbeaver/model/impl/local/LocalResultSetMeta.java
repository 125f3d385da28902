// Stand-in for the host API: the columns of a result set kept in memory.
package org.jkiss.dbeaver.model.impl.local;

import java.util.List;

import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;

public class LocalResultSetMeta implements DBCResultSetMetaData {
    private final List<DBCAttributeMetaData> attributes;

    public LocalResultSetMeta(List<DBCAttributeMetaData> attributes) {
        this.attributes = attributes;
    }

    @Override
    public List<DBCAttributeMetaData> getAttributes() {
        return attributes;
    }
}
