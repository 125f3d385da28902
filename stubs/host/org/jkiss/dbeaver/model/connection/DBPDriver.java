// Stand-in for the host API: the driver a connection uses.
package org.jkiss.dbeaver.model.connection;

public interface DBPDriver {
}
