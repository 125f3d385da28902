/*
 * Checks KSQLDialect's keyword lookup, DML keywords, backtick quoting, identifier start characters
 * and dialect id. It also checks how its comment stripping feeds READ_QUERY_PATTERN when queries
 * are classified.
 */
package com.renritor.db.kafka.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.kafka.KSQLConstants;

import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.junit.jupiter.api.Test;

class KSQLDialectTest {
    private final KSQLDialect dialect = KSQLDialect.INSTANCE;

    @Test
    void keywordsAndQuotes() {
        // Keyword lookup ignores case; INSERT gets no keyword type but is the single DML keyword.
        assertEquals(DBPKeywordType.KEYWORD, dialect.getKeywordType("limit"));
        assertEquals(DBPKeywordType.KEYWORD, dialect.getKeywordType("TERMINATE"));
        assertEquals(DBPKeywordType.KEYWORD, dialect.getKeywordType("create"));
        assertNull(dialect.getKeywordType("INSERT"));
        assertArrayEquals(new String[] {"INSERT"}, dialect.getDMLKeywords());
        assertArrayEquals(new String[][] {{"`", "`"}}, dialect.getIdentifierQuoteStrings());
        // An underscore may start an identifier; a digit may not.
        assertTrue(dialect.validIdentifierStart('_'));
        assertFalse(dialect.validIdentifierStart('1'));
        assertEquals("ksql", dialect.getDialectId());
    }

    @Test
    void commentsAreStrippedBeforeQueriesAreClassified() {
        // Both the line comment and the block comment are removed, leaving only the newline and a
        // space before DROP; the stripped text is not a read query.
        String query = SQLUtils.stripComments(dialect, "-- SELECT * FROM ORDERS\n/* list\nstreams */ DROP STREAM ORDERS");
        assertEquals("\n DROP STREAM ORDERS", query);
        assertFalse(KSQLConstants.READ_QUERY_PATTERN.matcher(query).matches());
        // Only "-- " with its space starts a comment.
        String unstripped = SQLUtils.stripComments(dialect, "--x\nselect * from ORDERS");
        assertEquals("--x\nselect * from ORDERS", unstripped);
        // With the space after "--" the line is stripped, and SHOW STREAMS then matches the read
        // pattern.
        assertTrue(KSQLConstants.READ_QUERY_PATTERN.matcher(SQLUtils.stripComments(dialect, "-- x\nSHOW STREAMS")).matches());
    }
}
