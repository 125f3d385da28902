/*
 * Registers the KSQL data source with the platform. Each open creates a new KSQLDataSource from
 * the monitor and container, and the connection URL is built from the configured host name and
 * port.
 */
package com.renritor.db.kafka;

import com.renritor.db.kafka.model.KSQLDataSource;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class KFDataSourceProvider extends AbstractDataSourceProvider<KSQLDataSource> {
    private static final Log log = Log.getLog(KFDataSourceProvider.class);

    public KFDataSourceProvider() {
        super(KSQLDataSource.class);
    }

    @Override
    public long getFeatures() {
        // No optional provider feature flags are declared.
        return 0;
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return "kafka://" + connectionInfo.getHostName() + ":" + connectionInfo.getHostPort();
    }

    @Override
    public KSQLDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new KSQLDataSource(monitor, container);
    }
}
