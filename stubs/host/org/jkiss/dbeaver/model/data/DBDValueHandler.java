// Stand-in for the host API: turns a value into its display text.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandler {
    String getValueDisplayString(DBSTypedObject column, Object value);
}
