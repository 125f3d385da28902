// Stand-in for the host API: the plain value handler.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DefaultValueHandler implements DBDValueHandler {

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value) {
        return String.valueOf(value);
    }
}
