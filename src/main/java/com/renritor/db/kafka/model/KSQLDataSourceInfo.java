/*
 * Describes a KSQL connection to the platform: fixed product and driver names, a server version
 * read live from the KSQL client, and a driver version read from an OSGi bundle.
 * getDatabaseProductVersion asks the default execution context's client for server info within the
 * request timeout, and falls back to getDatabaseVersion's string when that fails. getDriverVersion
 * needs the bundle named by DRIVER_BUNDLE_NAME to be installed. The remaining methods report
 * capability flags and return null for the schema, procedure and catalog terms and for transaction
 * isolation levels.
 */
package com.renritor.db.kafka.model;

import io.confluent.ksql.api.client.Client;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPTransactionIsolation;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * KSQL data source information. Reports the product version as a string and the local version
 * fallback as an OSGi Version.
 */
public class KSQLDataSourceInfo extends AbstractDataSourceInfo {
    private static final Log log = Log.getLog(KSQLDataSourceInfo.class);
    private final KSQLDataSource dataSource;
    /**
     * Assigned only inside getDatabaseVersion, where it is set once to 1.0.0 and then reused.
     */
    private Version serverVersion;

    public KSQLDataSourceInfo(KSQLDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Symbolic name passed to Platform.getBundle; that bundle's version is what getDriverVersion
     * reports.
     */
    public static final String DRIVER_BUNDLE_NAME = "org.jkiss.bundle.kafka-ksql";

    @Override
    public String getDatabaseProductName() {
        return "Kafka";
    }
    @Override
    public String getDatabaseProductVersion() {
        Client client = dataSource.getDefaultContext().getKsqlClient();
        try {
            // Blocks for at most the context's request timeout in milliseconds; a timeout or a
            // failed future ends up in the catch below.
            return client.serverInfo().get(dataSource.getDefaultContext().getRequestTimeout(), TimeUnit.MILLISECONDS).getServerVersion();
        } catch (Throwable e) {
            log.debug("Error getting Kafka broker version", e);
            // The fallback is "1.0.0", because getDatabaseVersion supplies that value.
            return getDatabaseVersion().toString();
        }
    }

    private Bundle getDriverBundle() {
        Bundle bundle = Platform.getBundle(DRIVER_BUNDLE_NAME);
        // Platform.getBundle returns null when no bundle of that name is installed; that becomes
        // an IllegalStateException, which getDriverVersion does not catch.
        if (bundle == null) {
            throw new IllegalStateException("Kafka driver bundle '" + DRIVER_BUNDLE_NAME + "' not found");
        }
        return bundle;
    }

    @Override
    public Version getDatabaseVersion() {
        // Lazy init on first call; nothing else in this class sets serverVersion, so callers get
        // 1.0.0.
        if (serverVersion == null) {
            serverVersion = new Version(1, 0, 0);
        }
        return serverVersion;
    }

    @Override
    public String getDriverName() {
        return "KSQL Client";
    }

    @Override
    public String getDriverVersion() {
        return getDriverBundle().getVersion().toString();
    }

    @Override
    public String getSchemaTerm() {
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    @Override
    public String getCatalogTerm() {
        return null;
    }


    @Override
    public boolean supportsIndexes() {
        return true;
    }

    @Override
    public Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation() {
        return null;
    }

    @Override
    public boolean supportsResultSetLimit() {
        return true;
    }

    @Override
    public boolean supportsResultSetScroll() {
        return true;
    }


    @Override
    public boolean supportsMultipleResults() {
        return true;
    }

}
