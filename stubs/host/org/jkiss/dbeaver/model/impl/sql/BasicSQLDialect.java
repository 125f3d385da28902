// Stand-in for the host API: the base of SQL dialects.
package org.jkiss.dbeaver.model.impl.sql;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.utils.Pair;

public abstract class BasicSQLDialect implements SQLDialect {
    /**
     * Starts empty in this stub; the host's dialect preloads the standard SQL keywords, functions
     * and types.
     */
    private final Map<String, DBPKeywordType> keywords = new HashMap<>();

    protected void addKeywords(Collection<String> words, DBPKeywordType type) {
        for (String word : words) {
            keywords.put(word.toUpperCase(Locale.ROOT), type);
        }
    }

    protected void addSQLKeywords(Collection<String> words) {
        addKeywords(words, DBPKeywordType.KEYWORD);
    }

    protected void addCompletionStatementKeywords(String[] words) {
        addSQLKeywords(Arrays.asList(words));
    }

    @Override
    public DBPKeywordType getKeywordType(String word) {
        return keywords.get(word.toUpperCase(Locale.ROOT));
    }

    @Override
    public String[] getSingleLineComments() {
        return new String[] {"--"};
    }

    @Override
    public Pair<String, String> getMultiLineComments() {
        return new Pair<>("/*", "*/");
    }

    @Override
    public boolean validIdentifierStart(char c) {
        return Character.isLetter(c);
    }
}
