// Stand-in for the host API: an object of the navigator.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface DBSObject {
    String getName();

    String getDescription();

    boolean isPersisted();

    DBSObject getParentObject();

    DBPDataSource getDataSource();
}
