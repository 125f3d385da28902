/*
 * Runs statements through the shared session against a readings stream with eight typed columns.
 * It checks column names and data kinds, Java value types, rewinding with moveTo, and nulls for
 * columns left unset. It also checks rejection of EMIT CHANGES queries, null result sets for
 * empty, comment-only and non-read statements, server error messages, and the LIMIT/OFFSET
 * transformer.
 */
package com.renritor.db.kafka.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.kafka.KSQLServerTest;

import java.math.BigDecimal;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformType;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KSQLStatementTest extends KSQLServerTest {

    @BeforeAll
    static void createStream() throws Exception {
        // Row 1 fills every column; rows 2 and 3 set only id and sensor, leaving six columns null.
        // One partition keeps the rows in insert order for the offset test.
        execute("CREATE STREAM readings (id BIGINT KEY, sensor STRING, level DOUBLE, count INTEGER, ok BOOLEAN, price DECIMAL(4, 2), day DATE, tags ARRAY<STRING>) "
                + "WITH (KAFKA_TOPIC='readings', VALUE_FORMAT='JSON', PARTITIONS=1)",
            "INSERT INTO readings (id, sensor, level, count, ok, price, day, tags) VALUES (1, 'north', 0.5, 7, true, 1.25, '2026-12-17', ARRAY['a', 'b'])",
            "INSERT INTO readings (id, sensor) VALUES (2, 'south')",
            "INSERT INTO readings (id, sensor) VALUES (3, 'east')");
    }

    private static List<List<Object>> rows(DBCResultSet resultSet) throws DBCException {
        RowCollector collector = new RowCollector();
        // Calls only fetchRowsWithStatistics; the collector needs no fetchStart.
        DBDDataReceiver.fetchRowsWithStatistics(collector, session, resultSet, new DBCStatistics());
        return collector.rows;
    }

    @Test
    void readQueriesGiveTypedColumnsAndValues() throws Exception {
        // A leading "-- " comment line does not stop the text from being treated as a read query.
        DBCResultSet resultSet = execute("-- the first reading\nSELECT * FROM readings WHERE id = 1").openResultSet();
        List<DBCAttributeMetaData> columns = resultSet.getMeta().getAttributes();
        assertEquals(List.of("ID", "SENSOR", "LEVEL", "COUNT", "OK", "PRICE", "DAY", "TAGS"), columns.stream().map(DBCAttributeMetaData::getName).toList());
        // BIGINT, DOUBLE, INTEGER and DECIMAL all map to NUMERIC, DATE maps to DATETIME and ARRAY
        // maps to ARRAY.
        assertEquals(List.of(DBPDataKind.NUMERIC, DBPDataKind.STRING, DBPDataKind.NUMERIC, DBPDataKind.NUMERIC, DBPDataKind.BOOLEAN,
            DBPDataKind.NUMERIC, DBPDataKind.DATETIME, DBPDataKind.ARRAY), columns.stream().map(DBCAttributeMetaData::getDataKind).toList());
        assertTrue(resultSet.nextRow());
        assertEquals("north", resultSet.getAttributeValue("SENSOR"));
        assertFalse(resultSet.nextRow());
        // After the single row is used up, moveTo(0) rewinds so that nextRow yields the same row
        // again.
        resultSet.moveTo(0);
        assertTrue(resultSet.nextRow());
        // BIGINT comes back as Long, INTEGER as Integer, DOUBLE as Double, DECIMAL as BigDecimal
        // with its scale kept ("1.25"), and DATE as a String.
        assertEquals(List.of(1L, "north", 0.5, 7, true, new BigDecimal("1.25"), "2026-12-17"),
            List.of(resultSet.getAttributeValue(0), resultSet.getAttributeValue(1), resultSet.getAttributeValue(2), resultSet.getAttributeValue(3),
                resultSet.getAttributeValue(4), resultSet.getAttributeValue(5), resultSet.getAttributeValue(6)));
        // The array value's toString is its JSON text.
        assertEquals("[\"a\",\"b\"]", resultSet.getAttributeValue(7).toString());
        DBCStatement all = execute("SELECT id FROM readings");
        assertTrue(all.openResultSet().nextRow());
        // A statement has one result set only.
        assertFalse(all.nextResults());

        List<Object> nulls = rows(execute("SELECT * FROM readings WHERE id = 2").openResultSet()).get(0);
        assertEquals(List.of(2L, "south"), nulls.subList(0, 2));
        // Columns 2 to 7 of row 2 were never set, so each comes back null.
        assertTrue(nulls.subList(2, 8).stream().allMatch(value -> value == null));
    }

    @Test
    void pushQueriesAndEmptyQueries() throws Exception {
        // A push query with EMIT CHANGES, in mixed case, is refused with a DBCException carrying
        // this exact message.
        DBCException error = assertThrows(DBCException.class, () -> execute("select * from readings Emit Changes"));
        assertEquals("Pull selects are not supported by DBeaver", error.getMessage());
        // Empty and comment-only statements give no result set instead of an error.
        assertNull(execute("").openResultSet());
        assertNull(execute("-- nothing to run").openResultSet());
    }

    @Test
    void otherStatementsRunAndServerErrorsComeBack() throws Exception {
        // CREATE, INSERT and CREATE ... AS SELECT give no result set; the returned statement is
        // that of the last one.
        assertNull(execute("CREATE STREAM events (id INT KEY, name STRING) WITH (KAFKA_TOPIC='events', VALUE_FORMAT='JSON')",
            "INSERT INTO events (id, name) VALUES (1, 'start')",
            "CREATE STREAM named_events AS SELECT name FROM events").openResultSet());
        // The CREATE ... AS SELECT above starts the only persistent query at this point, so it
        // comes first in the list.
        String queryId = dataSource.getQueries(monitor).get(0).getName();
        // Runs in this order: end the query, drop the derived stream, then drop its source
        // together with its topic.
        execute("TERMINATE " + queryId, "DROP STREAM named_events", "DROP STREAM events DELETE TOPIC");
        // Refresh makes the cached lists reflect the drops, leaving no queries and only READINGS.
        dataSource.refreshObject(monitor);
        assertTrue(dataSource.getQueries(monitor).isEmpty());
        assertEquals(List.of("READINGS"), dataSource.getStreams(monitor).stream().map(DBSObject::getName).toList());

        // The server's error text becomes the exception message unchanged.
        assertEquals("Source MISSING does not exist.", assertThrows(DBCException.class, () -> execute("DROP STREAM missing")).getMessage());
        assertTrue(assertThrows(DBCException.class, () -> execute("SELECT * FROM missing")).getMessage().contains("Error code: 40001"));
    }

    @Test
    void resultSetLimitTransformer() throws Exception {
        // Offset 1 with limit 1 appends "LIMIT 1 OFFSET 1"; on the single-partition stream this
        // skips id 1 and yields [[2]].
        String query = dataSource.createQueryTransformer(DBCQueryTransformType.RESULT_SET_LIMIT).transformQueryString("SELECT id FROM readings", 1, 1);
        assertEquals("SELECT id FROM readings LIMIT 1 OFFSET 1", query);
        assertEquals(List.of(List.of(2L)), rows(execute(query).openResultSet()));
        // The statement class is chosen from the text, so even a null statement type gives a
        // select statement.
        assertInstanceOf(KSQLSelectStatement.class, session.prepareStatement(null, query, false, false, false));
    }
}
