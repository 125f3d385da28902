// Stand-in for the host API: something with a data type.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataKind;

public interface DBSTypedObject {
    DBPDataKind getDataKind();
}
