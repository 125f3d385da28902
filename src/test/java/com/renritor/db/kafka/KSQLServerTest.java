/*
 * Gives each subclass one server on a free port, a data source opened through the provider, and
 * one session on its default context, all shared in static fields through that class's tests.
 * @BeforeAll builds them in that order; @AfterAll shuts the data source down before stopping the
 * server. The statement helper runs text on the shared session, and RowCollector captures the raw
 * values that a fetch hands over.
 */
package com.renritor.db.kafka;

import com.renritor.db.kafka.exec.KSQLSession;
import com.renritor.db.kafka.model.KSQLDataSource;

import java.util.ArrayList;
import java.util.List;

import ksqlstub.KsqlServer;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the stand-in server on a free port and opens a data source on it through the provider,
 * as the host does.
 */
public abstract class KSQLServerTest {
    protected static final DBRProgressMonitor monitor = new DBRProgressMonitor();
    protected static KsqlServer server;
    protected static KSQLDataSource dataSource;
    /**
     * Opened once and reused by every test of a class; execute prepares all of its statements on
     * it.
     */
    protected static KSQLSession session;

    @BeforeAll
    static void startServer() throws Exception {
        server = new KsqlServer(0, null);
        dataSource = open(String.valueOf(server.getPort()), null, null);
        session = dataSource.getDefaultContext().openSession(monitor, DBCExecutionPurpose.USER, "test");
    }

    @AfterAll
    static void stopServer() throws Exception {
        // The data source is shut down while the server still answers, and the server is stopped
        // afterwards.
        dataSource.shutdown(monitor);
        server.stop();
    }

    protected static KSQLDataSource open(String port, String user, String password) throws DBException {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration("localhost", port, user, password);
        // initialize must follow openDataSource; null user and password connect to a server
        // started without credentials.
        KSQLDataSource opened = new KFDataSourceProvider().openDataSource(monitor, new DBPDataSourceContainer(configuration));
        opened.initialize(monitor);
        return opened;
    }

    /**
     * Runs the statements in order and returns the last prepared one, or null when none is given.
     * An exception in any statement stops the rest.
     */
    protected static DBCStatement execute(String... queries) throws DBException {
        DBCStatement statement = null;
        for (String query : queries) {
            statement = session.prepareStatement(DBCStatementType.QUERY, query, false, false, false);
            statement.executeStatement();
        }
        return statement;
    }

    /** Takes the rows that the host's data receiver is handed, each as its list of values. */
    public static class RowCollector implements DBDDataReceiver {
        public final List<List<Object>> rows = new ArrayList<>();

        @Override
        public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
        }

        @Override
        public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
            List<Object> row = new ArrayList<>();
            // Asks the metadata for the column count on every row and stores values unconverted;
            // its empty fetchStart lets a fetch call it without any workflow start.
            for (int i = 0; i < resultSet.getMeta().getAttributes().size(); i++) {
                row.add(resultSet.getAttributeValue(i));
            }
            rows.add(row);
        }

        @Override
        public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
        }
    }
}
