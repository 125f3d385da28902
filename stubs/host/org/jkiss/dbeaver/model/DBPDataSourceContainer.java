// Stand-in for the host API: the container the host hands to a data source.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

public class DBPDataSourceContainer {
    private final DBPConnectionConfiguration configuration;

    public DBPDataSourceContainer(DBPConnectionConfiguration configuration) {
        this.configuration = configuration;
    }

    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        return configuration;
    }
}
