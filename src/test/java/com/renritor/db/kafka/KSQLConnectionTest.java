/*
 * Checks connecting through KFDataSourceProvider against servers that it starts itself. It covers
 * the URL form, basic credentials, rejection of a TLS request, a wrong password, missing
 * credentials and a closed port. It also checks the reported server and driver info, cache refresh
 * of streams and their columns, isolated contexts, and a server that stops under an open data
 * source. Tests that need credentials or a server that goes away start their own server on a free
 * port and stop it in finally; the others use the shared one from KSQLServerTest.
 */
package com.renritor.db.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.kafka.exec.KSQLExecutionContext;
import com.renritor.db.kafka.model.KSQLDataSource;
import com.renritor.db.kafka.model.KSQLStream;

import hostexample.HostExample;
import java.net.ServerSocket;

import ksqlstub.KsqlServer;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

class KSQLConnectionTest extends KSQLServerTest {

    @Test
    void connectsWithUserAndPassword() throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration("localhost", "8088", null, null);
        assertEquals("kafka://localhost:8088", new KFDataSourceProvider().getConnectionURL(null, configuration));
        // Port 0 lets the server choose a free port; the second argument is the user:password pair
        // that this server demands.
        KsqlServer secured = new KsqlServer(0, "alice:secret");
        try {
            KSQLDataSource opened = open(String.valueOf(secured.getPort()), "alice", "secret");
            assertTrue(opened.getDefaultContext().isConnected());
            opened.shutdown(monitor);
            DBPConnectionConfiguration tls = new DBPConnectionConfiguration("localhost", String.valueOf(secured.getPort()), "alice", "secret");
            tls.setProviderProperty(KSQLConstants.PROP_USE_TLS, "true");
            // The same credentials with the TLS provider property set must fail to open against
            // this server with a DBCException.
            assertThrows(DBCException.class, () -> new KFDataSourceProvider().openDataSource(monitor, new DBPDataSourceContainer(tls)));
        } finally {
            secured.stop();
        }
    }

    @Test
    void wrongPortOrPasswordIsAnError() throws Exception {
        KsqlServer secured = new KsqlServer(0, "alice:secret");
        try {
            String port = String.valueOf(secured.getPort());
            // A wrong password surfaces as a DBCException whose message includes the HTTP status
            // 401.
            assertTrue(assertThrows(DBCException.class, () -> open(port, "alice", "wrong")).getMessage().contains("401"));
            assertThrows(DBCException.class, () -> open(port, null, null));
        } finally {
            secured.stop();
        }
        int freePort;
        // Binding port 0 finds a free port; closing the socket leaves nothing listening there, so
        // the open below must fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        assertThrows(DBCException.class, () -> open(String.valueOf(freePort), null, null));
    }

    @Test
    void infoNamesServerAndDriver() throws Exception {
        // Reads the info while the platform from HostExample runs, and stops it in finally even if
        // an assertion fails.
        Framework platform = HostExample.startPlatform();
        try {
            DBPDataSourceInfo info = dataSource.getInfo();
            assertEquals("Kafka", info.getDatabaseProductName());
            assertEquals("0.1.0-stand-in", info.getDatabaseProductVersion());
            assertEquals("KSQL Client", info.getDriverName());
            assertEquals("0.1.0", info.getDriverVersion());
            // The host needs this flag before it uses the RESULT_SET_LIMIT transformer.
            assertTrue(info.supportsResultSetLimit());
        } finally {
            HostExample.stopPlatform(platform);
        }
    }

    @Test
    void refreshReloadsAndContextsOpenAndClose() throws Exception {
        execute("CREATE STREAM first (id INT KEY, name STRING) WITH (KAFKA_TOPIC='first', VALUE_FORMAT='JSON')");
        // Both the fetched stream's columns and the data source's stream list are cached: after
        // the drop and recreate, first still has 2 columns and the list still has 1 stream. After
        // first.refreshObject the columns drop to 1, and after the data source refresh the list
        // grows to 2.
        KSQLStream first = dataSource.getStreams(monitor).get(0);
        assertEquals(2, first.getAttributes(monitor).size());
        execute("DROP STREAM first", "CREATE STREAM first (id INT KEY) WITH (KAFKA_TOPIC='first', VALUE_FORMAT='JSON')",
            "CREATE STREAM second (id INT KEY) WITH (KAFKA_TOPIC='second', VALUE_FORMAT='JSON')");
        assertEquals(1, dataSource.getStreams(monitor).size());
        assertEquals(2, first.getAttributes(monitor).size());
        assertSame(first, first.refreshObject(monitor));
        assertEquals(1, first.getAttributes(monitor).size());
        assertSame(dataSource, dataSource.refreshObject(monitor));
        assertEquals(2, dataSource.getStreams(monitor).size());

        dataSource.getDefaultContext().checkContextAlive(monitor);
        // An isolated context connects and closes on its own, leaving the default context
        // connected.
        KSQLExecutionContext isolated = dataSource.openIsolatedContext(monitor, "isolated", null);
        assertTrue(isolated.isConnected());
        isolated.close();
        assertFalse(isolated.isConnected());
        assertTrue(dataSource.getDefaultContext().isConnected());
    }

    @Test
    void aStoppedServerFailsTheContextAndShutdownClosesIt() throws Exception {
        KsqlServer stopping = new KsqlServer(0, null);
        KSQLDataSource opened = open(String.valueOf(stopping.getPort()), null, null);
        stopping.stop();
        // Once the server stops, the liveness check throws, yet getInfo still reports the version
        // read when the data source was opened.
        assertThrows(DBException.class, () -> opened.getDefaultContext().checkContextAlive(monitor));
        assertEquals("1.0.0", opened.getInfo().getDatabaseProductVersion());
        opened.shutdown(monitor);
        assertFalse(opened.getDefaultContext().isConnected());
    }
}
