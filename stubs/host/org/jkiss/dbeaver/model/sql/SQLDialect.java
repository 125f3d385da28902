// Stand-in for the host API: an SQL dialect.
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.utils.Pair;

public interface SQLDialect {
    String getDialectId();

    String getDialectName();

    String[] getDMLKeywords();

    String[] getDDLKeywords();

    DBPKeywordType getKeywordType(String word);

    String[] getSingleLineComments();

    Pair<String, String> getMultiLineComments();

    boolean validIdentifierStart(char c);

    boolean supportsAliasInSelect();

    boolean supportsAliasInUpdate();

    boolean supportsSubqueries();
}
