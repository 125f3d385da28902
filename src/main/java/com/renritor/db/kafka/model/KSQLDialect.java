/*
 * Defines KSQL syntax for the SQL editor: keyword sets, backtick identifier quoting, mixed-case
 * unquoted identifiers, "-- " line comments and identifiers that may start with an underscore. The
 * constructor registers the keyword arrays with the base dialect. The overrides turn off aliases
 * in SELECT and UPDATE and turn off subqueries.
 */
package com.renritor.db.kafka.model;

import com.renritor.model.NoSQLDialect;

import java.util.Arrays;

import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.utils.Pair;

/**
 * KSQL dialect
 */
public class KSQLDialect extends NoSQLDialect {
    /**
     * Returned by getDMLKeywords but not registered in the constructor, unlike the DDL and
     * statement lists.
     */
    private static final String[] DML_KEYWORDS = new String[] {
            "INSERT"
    };
    private static final String[] DDL_KEYWORDS = new String[] {
            "CREATE",
            "DROP",
    };
    private static final String[] STATEMENT_KEYWORDS = new String[] {
            "SHOW",
            "LIST",
            "DESCRIBE",
            "PRINT",
            "EXPLAIN",
            "TERMINATE"
    };

    /**
     * Shared instance; the public constructor still lets callers build their own, and each one
     * repeats the keyword registration.
     */
    public static final KSQLDialect INSTANCE = new KSQLDialect();
    public static final String[][] DEFAULT_IDENTIFIER_QUOTES = {{"`","`"}};


    public KSQLDialect() {
        // Lowercase paging words are registered as plain keywords, next to the uppercase statement
        // lists.
        addKeywords(Arrays.asList("limit", "offset"), DBPKeywordType.KEYWORD);
        addSQLKeywords(Arrays.asList(DDL_KEYWORDS));
        addSQLKeywords(Arrays.asList(STATEMENT_KEYWORDS));

        // Statement keywords are registered twice: as SQL keywords above and as completion
        // statement keywords here.
        addCompletionStatementKeywords(STATEMENT_KEYWORDS);
    }

    @Override
    public String[] getDMLKeywords() {
        return DML_KEYWORDS;
    }

    @Override
    public String[] getDDLKeywords() {
        return DDL_KEYWORDS;
    }

    @Override
    public String getDialectId() {
        return "ksql";
    }

    @Override
    public String getDialectName() {
        return "KSQL";
    }

    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.MIXED;
    }

    public String[][] getIdentifierQuoteStrings() {
        return DEFAULT_IDENTIFIER_QUOTES;
    }

    @Override
    public String[] getSingleLineComments() {
        return new String[] {
                "-- "
        };
    }

    @Override
    public Pair<String, String> getMultiLineComments() {
        return super.getMultiLineComments();
    }

    @Override
    public boolean validIdentifierStart(char c) {
        // Widens the base rule by one character, so a name like _ROWTIME starts validly even if
        // the base test rejects '_'.
        return super.validIdentifierStart(c) || c == '_';
    }

    @Override
    public boolean supportsAliasInSelect() {
        return false;
    }

    @Override
    public boolean supportsAliasInUpdate() {
        return false;
    }


    @Override
    public boolean supportsSubqueries() {
        return false;
    }

}
