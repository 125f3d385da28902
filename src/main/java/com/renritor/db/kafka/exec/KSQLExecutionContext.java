/*
 * Owns the ksqlDB client for one connection context. connect builds client options from the
 * connection settings and creates the client. It then requires a serverInfo reply within the
 * request timeout; only after that does it bootstrap the context and register it with the data
 * source, and any failure closes and drops the client. Statements reach the server through
 * getKsqlClient. isConnected only checks whether a client is held, and close releases the client
 * and deregisters the context.
 */
package com.renritor.db.kafka.exec;

import com.renritor.db.kafka.KSQLConstants;
import com.renritor.db.kafka.model.KSQLDataSource;

import io.confluent.ksql.api.client.Client;
import io.confluent.ksql.api.client.ClientOptions;
import io.confluent.ksql.api.client.ServerInfo;

import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class KSQLExecutionContext extends AbstractExecutionContext<KSQLDataSource, KSQLDataSource> {
    private static final Log log = Log.getLog(KSQLExecutionContext.class);
    /**
     * Null before connect succeeds and after a failed connect or close; isConnected depends on
     * this.
     */
    private Client ksqlClient;

    public KSQLExecutionContext(KSQLDataSource dataSource, String purpose) {
        super(dataSource, purpose);
    }

    public Client getKsqlClient() {
        return ksqlClient;
    }


    @Override
    public void connect(DBRProgressMonitor monitor) throws DBCException {
        // Initiate connection
        DBExecUtils.startContextInitiation(dataSource.getContainer());
        try {
            monitor.subTask("Open Kafka session");

            ClientOptions clientOptions = buildClientOptions();

            // This is a JVM-wide system property, so it affects the whole process, not only this
            // client.
            System.setProperty("vertx.disableDnsResolver", "true");
            ksqlClient = Client.create(clientOptions);

            monitor.subTask("Get cluster info");
            // This round trip checks the host, port, TLS setting and credentials before the
            // context is registered.
            ServerInfo clusterData = ksqlClient.serverInfo().get(getRequestTimeout(), TimeUnit.MILLISECONDS);
            log.debug("Connected to Kafka cluster " + clusterData.getKafkaClusterId());

            // Bootstrap
            super.initContextBootstrap(monitor, true);
            // Add to data source
            dataSource.addExecutionContext(this);
        } catch (Exception e) {
            // Closing here keeps a half-built client from lingering and leaves isConnected false.
            if (ksqlClient != null) {
                ksqlClient.close();
                ksqlClient = null;
            }
            throw new DBCException(e, this);
        } finally {
            // Finish connection initiation
            DBExecUtils.finishContextInitiation(dataSource.getContainer());
        }
    }

    private ClientOptions buildClientOptions() {
        DBPConnectionConfiguration configuration = dataSource.getContainer().getActualConnectionConfiguration();
        String nodeAddress = configuration.getHostName();
        // Falls back to DEFAULT_PORT (8088) when the stored port cannot be read as a number.
        int nodePort = CommonUtils.toInt(configuration.getHostPort(),KSQLConstants.DEFAULT_PORT);
        String userName = configuration.getUserName();
        String userPassword = configuration.getUserPassword();

        // TLS is enabled only when the useTls property reads "true", ignoring case. A missing
        // property means plain HTTP.
        ClientOptions clientOptions = ClientOptions.create().setHost(nodeAddress).setPort(nodePort).setUseTls(Boolean.parseBoolean(configuration.getProviderProperty(KSQLConstants.PROP_USE_TLS)));
        // Basic authentication is added only when a user name is set; the password is passed as it
        // is.
        if (!CommonUtils.isEmpty(userName)) {
            clientOptions.setBasicAuthCredentials(userName, userPassword);
        }
        return clientOptions;
    }

    public int getRequestTimeout() {
        // A fixed 10 seconds, used by connect, the liveness check and every statement request.
        return 10 * 1000;
    }

    @Override
    public KSQLSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle) {
        return new KSQLSession(monitor, purpose, taskTitle, this);
    }

    @Override
    public void checkContextAlive(DBRProgressMonitor monitor) throws DBException {
        try {
            // The serverInfo call doubles as a ping. After close the client is null, so that case
            // also fails here and is reported as a DBException.
            getKsqlClient().serverInfo().get(getRequestTimeout(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new DBException("Error pinging ksql", e);
        }
    }

    @Override
    public boolean isConnected() {
        return ksqlClient != null;
    }

    @Override
    public void invalidateContext(DBRProgressMonitor monitor, DBCInvalidatePhase phase) {

    }

    @Override
    public void close() {
        // Locking on the context stops two concurrent close calls from both closing the client.
        synchronized (this) {
            if (ksqlClient != null) {
                ksqlClient.close();
                ksqlClient = null;
            }
            dataSource.removeExecutionContext(this);
            super.closeContext();
        }
    }
}
