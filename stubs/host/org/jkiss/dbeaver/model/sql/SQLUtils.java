// Stand-in for the host API: SQL text helpers.
package org.jkiss.dbeaver.model.sql;

import java.util.regex.Pattern;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.utils.Pair;

public class SQLUtils {

    public static String stripComments(SQLDialect dialect, String query) {
        Pair<String, String> multiLine = dialect.getMultiLineComments();
        String result = query.replaceAll("(?s)" + Pattern.quote(multiLine.getFirst()) + ".*?" + Pattern.quote(multiLine.getSecond()), "");
        for (String singleLine : dialect.getSingleLineComments()) {
            result = result.replaceAll(Pattern.quote(singleLine) + "[^\\n]*", "");
        }
        return result;
    }

    /**
     * Always appends WHERE with just the filter's text and ignores alias and constraints; the host
     * appends conditions only when the filter has some.
     */
    public static void appendQueryConditions(DBPDataSource dataSource, StringBuilder query, String tableAlias, DBDDataFilter dataFilter) {
        query.append(" WHERE ").append(dataFilter.getWhere());
    }
}
