/*
 * Checks the navigator model against one server holding an orders stream, a users table, a derived
 * big_orders stream with its persistent query, and a source connector. It covers child order and
 * lookup, topics with formats, partitions and replicas, query sinks and statuses, functions,
 * connectors, and column order and types. It also covers DDL text, reads with filter and offset,
 * refused writes, and managers that return the data source's caches but refuse new objects. All
 * sources are created once in @BeforeAll, so the tests only read.
 */
package com.renritor.db.kafka.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.renritor.db.kafka.KSQLServerTest;
import com.renritor.db.kafka.edit.KSQLStreamManager;
import com.renritor.db.kafka.edit.KSQLTableManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KSQLNavigatorTest extends KSQLServerTest {
    /**
     * Two partitions, no key format given: the test below expects key format KAFKA and value
     * format JSON.
     */
    private static final String ORDERS = "CREATE STREAM orders (id BIGINT KEY, item STRING, price DECIMAL(6, 2), qty INT, tags ARRAY<STRING>) "
        + "WITH (KAFKA_TOPIC='orders', VALUE_FORMAT='JSON', PARTITIONS=2)";
    /**
     * FORMAT sets both key and value format, so both read AVRO.
     */
    private static final String USERS = "CREATE TABLE users (id STRING PRIMARY KEY, name STRING) WITH (KAFKA_TOPIC='users', FORMAT='AVRO', PARTITIONS=1)";
    /**
     * Writes to topic big and starts the persistent query the query test reads; its filter qty > 1
     * keeps orders 1 and 3.
     */
    private static final String BIG_ORDERS = "CREATE STREAM big_orders WITH (KAFKA_TOPIC='big') AS SELECT id, UCASE(item) AS item FROM orders WHERE qty > 1";

    @BeforeAll
    static void createSources() throws Exception {
        // ORDERS must exist before BIG_ORDERS selects from it; the inserts come before the derived
        // stream is created.
        execute(ORDERS, USERS,
            "INSERT INTO orders (id, item, price, qty) VALUES (1, 'apple', 2.50, 3)",
            "INSERT INTO orders (id, item, price, qty) VALUES (2, 'pear', 1.20, 1)",
            "INSERT INTO orders (id, item, price, qty) VALUES (3, 'plum', 0.80, 5)",
            BIG_ORDERS,
            "CREATE SOURCE CONNECTOR orders_source WITH ('connector.class'='org.example.OrdersSource')");
    }

    private static KSQLStream orders() throws Exception {
        // Looks the stream up by its upper-case name, since unquoted source names come back
        // upper-cased.
        return (KSQLStream) dataSource.getChild(monitor, "ORDERS");
    }

    @Test
    void navigatorShowsTablesThenStreams() throws Exception {
        // Tables come before streams in the children list.
        assertEquals(List.of("USERS", "ORDERS", "BIG_ORDERS"), dataSource.getChildren(monitor).stream().map(DBSObject::getName).toList());
        assertInstanceOf(KSQLTable.class, dataSource.getChild(monitor, "USERS"));
        assertFalse(orders() instanceof KSQLTable);
        assertNull(dataSource.getChild(monitor, "NOPE"));
        dataSource.cacheStructure(monitor, 0);
        // Topic names keep the lower case given in KAFKA_TOPIC, unlike the source names.
        assertEquals(List.of("big", "orders", "users"), dataSource.getTopics(monitor).stream().map(KSQLTopic::getName).toList());
    }

    @Test
    void streamsAndTablesShowTheirTopicAndFormats() throws Exception {
        KSQLStream stream = orders();
        // The stream's topic is the same KSQLTopic instance that the data source hands out by
        // name.
        assertSame(dataSource.getTopic(monitor, "orders"), stream.getTopic());
        assertEquals("KAFKA", stream.getKeyFormat());
        assertEquals("JSON", stream.getValueFormat());
        assertFalse(stream.isWindowed());

        KSQLTable table = dataSource.getTables(monitor).get(0);
        assertEquals("users", table.getTopic().getName());
        assertEquals("AVRO", table.getKeyFormat());
        assertEquals("AVRO", table.getValueFormat());
        assertSame(dataSource, table.getDataSource());
    }

    @Test
    void topicsShowPartitionsAndReplicas() throws Exception {
        KSQLTopic topic = dataSource.getTopic(monitor, "orders");
        assertEquals(2, topic.getPartitions());
        // Two partitions with one replica each give [1, 1]; an unknown topic name gives null.
        assertEquals(List.of(1, 1), topic.getReplicas());
        assertNull(dataSource.getTopic(monitor, "nope"));
    }

    @Test
    void persistentQueriesShowTheirSinksAndDefinition() throws Exception {
        KSQLQuery query = dataSource.getQueries(monitor).get(0);
        // The query id begins with CSAS_ and the sink name; its tail varies, so only the prefix is
        // checked.
        assertTrue(query.getName().startsWith("CSAS_BIG_ORDERS_"));
        assertEquals("PERSISTENT", query.getType());
        assertEquals(List.of("BIG_ORDERS"), query.getSink());
        // Sink topics resolve to the data source's KSQLTopic objects, not bare names.
        assertEquals(List.of(dataSource.getTopic(monitor, "big")), query.getSinkTopic());
        assertEquals("RUNNING", query.getState());
        assertEquals(List.of("RUNNING"), query.getStatuses());
        String onTwoNodes = "{\"statusCount\": {\"RUNNING\": 2, \"ERROR\": 0}}";
        // A status counted on several nodes is listed once, and a status with count 0 is left out:
        // {"RUNNING": 2, "ERROR": 0} gives [RUNNING].
        assertEquals(List.of("RUNNING"), new KSQLQuery(JsonParser.parseString(onTwoNodes).getAsJsonObject(), dataSource, monitor).getStatuses());
        // The definition is the creating statement, character for character.
        assertEquals(BIG_ORDERS, query.getObjectDefinitionText(monitor, Map.of()));
    }

    @Test
    void functionsShowTypeAndCategory() throws Exception {
        // Built-in functions such as UCASE appear in the list with their type and category.
        KSQLFunction ucase = dataSource.getFunctions(monitor).stream().filter(f -> f.getName().equals("UCASE")).findFirst().orElseThrow();
        assertEquals("SCALAR", ucase.getType());
        assertEquals("STRING", ucase.getCategory());
    }

    @Test
    void connectorsShowStateTypeAndClass() throws Exception {
        KSQLConnector connector = dataSource.getConnectors(monitor).get(0);
        // The connector name comes back upper-cased, while the class keeps the text given in the
        // WITH clause.
        assertEquals("ORDERS_SOURCE", connector.getName());
        assertEquals("RUNNING", connector.getState());
        assertEquals("SOURCE", connector.getConnectorType());
        assertEquals("org.example.OrdersSource", connector.getClassName());
    }

    @Test
    void columnsKeepTheServersOrderAndTypes() throws Exception {
        KSQLStream stream = orders();
        // Columns keep the declared order, key first.
        assertEquals(List.of("ID", "ITEM", "PRICE", "QTY", "TAGS"), stream.getAttributes(monitor).stream().map(a -> ((KSQLField) a).getName()).toList());
        KSQLField price = (KSQLField) stream.getAttribute(monitor, "PRICE");
        // The type is the bare name, without DECIMAL's precision and scale.
        assertEquals("DECIMAL", price.getType());
        assertEquals(DBPDataKind.NUMERIC, price.getDataKind());
        assertSame(stream, price.getParentObject());
        assertEquals(DBPDataKind.ARRAY, stream.getAttribute(monitor, "TAGS").getDataKind());
        assertNull(stream.getAttribute(monitor, "NOPE"));
    }

    @Test
    void ddlIsTheCreateStatement() throws Exception {
        assertEquals(USERS, dataSource.getTables(monitor).get(0).getObjectDefinitionText(monitor, Map.of()));
        assertEquals(ORDERS, orders().getObjectDefinitionText(monitor, Map.of()));
    }

    @Test
    void rowsAreReadWithFilterAndOffset() throws Exception {
        RowCollector all = new RowCollector();
        // With no filter, offset 0 and at most 10 rows, all 3 orders are fetched; only the first
        // four values are compared, since tags was never set.
        DBCStatistics statistics = orders().readData(null, session, all, null, 0, 10, 0, 0);
        assertEquals(3, statistics.getRowsFetched());
        assertEquals(List.of(1L, "apple", new BigDecimal("2.50"), 3), all.rows.get(0).subList(0, 4));

        RowCollector filtered = new RowCollector();
        // QTY > 1 matches ids 1 and 3, and offset 1 skips id 1, leaving only plum.
        orders().readData(null, session, filtered, new DBDDataFilter("QTY > 1"), 1, 10, 0, 0);
        assertEquals(List.of(List.of(3L, "plum", new BigDecimal("0.80"), 5)), filtered.rows.stream().map(r -> r.subList(0, 4)).toList());

        RowCollector table = new RowCollector();
        dataSource.getTables(monitor).get(0).readData(null, session, table, null, 0, 10, 0, 0);
        // Nothing was inserted into USERS, so its read yields no rows.
        assertTrue(table.rows.isEmpty());
    }

    @Test
    void rowsAreNotWrittenThroughTheNavigator() throws Exception {
        KSQLStream stream = orders();
        // Insert, update and delete each throw a DBCException with its own message, while truncate
        // throws DBCFeatureNotSupportedException.
        assertEquals("KSQL insert is currently not supported", assertThrows(DBCException.class, () -> stream.insertData(session, null, null, null, Map.of())).getMessage());
        assertEquals("KSQL is insert only", assertThrows(DBCException.class, () -> stream.updateData(session, null, null, null, null)).getMessage());
        assertEquals("KSQL is insert only", assertThrows(DBCException.class, () -> stream.deleteData(session, null, null)).getMessage());
        assertThrows(DBCFeatureNotSupportedException.class, () -> stream.truncateData(session, null));
    }

    @Test
    void managersGiveTheCachesAndRefuseNewObjects() throws Exception {
        KSQLStreamManager streamManager = new KSQLStreamManager();
        KSQLTableManager tableManager = new KSQLTableManager();
        // Each manager returns the data source's own cache instance. The table manager lists
        // KSQLField as its only child type, and both managers refuse to create objects.
        assertSame(dataSource.getStreamCache(), streamManager.getObjectsCache(orders()));
        assertSame(dataSource.getTableCache(), tableManager.getObjectsCache(dataSource.getTables(monitor).get(0)));
        assertArrayEquals(new Class<?>[] {KSQLField.class}, tableManager.getChildTypes());
        assertThrows(DBCFeatureNotSupportedException.class, () -> streamManager.createNewObject(monitor, null, dataSource, null, Map.of()));
        assertThrows(DBCFeatureNotSupportedException.class, () -> tableManager.createNewObject(monitor, null, dataSource, null, Map.of()));
    }
}
