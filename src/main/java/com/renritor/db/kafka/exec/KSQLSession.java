/*
 * Creates statements for a KSQL connection and holds the execution context they use for the client
 * and the request timeout. prepareStatement removes comments from the text, lowercases it and
 * matches it against READ_QUERY_PATTERN, returning a KSQLSelectStatement on a match and a
 * KSQLBaseStatement otherwise. cancelBlock stops a blocked execution by interrupting its thread.
 */
package com.renritor.db.kafka.exec;

import com.renritor.db.kafka.KSQLConstants;
import com.renritor.db.kafka.model.KSQLDataSource;

import java.util.Locale;
import java.util.regex.Matcher;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.impl.AbstractSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;

public class KSQLSession extends AbstractSession {

    private static final Log log = Log.getLog(KSQLSession.class);

    /**
     * Shared by every statement this session creates; they reach the client and timeout through
     * getExecutionContext.
     */
    private final KSQLExecutionContext executionContext;

    public KSQLSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, String taskTitle, @NotNull KSQLExecutionContext executionContext)
    {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    @Override
    public KSQLExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public KSQLDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @NotNull
    @Override
    public DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        // The pattern is tested on a copy without comments and lowercased; the statement itself
        // receives the original text.
        String testQuery = SQLUtils.stripComments(getDataSource().getSQLDialect(), query);
        Matcher selectMatcher = KSQLConstants.READ_QUERY_PATTERN.matcher(testQuery.toLowerCase(Locale.ROOT));
        if (selectMatcher.matches()) {
            // The original query, comments included, is passed on with a ';' appended.
            return new KSQLSelectStatement(this, query + ';');
        } else {
            return new KSQLBaseStatement(this, query + ';');
        }
    }

    @Override
    public void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException {
        // A null thread means there is nothing to interrupt; an interrupted thread waiting in
        // Future.get throws, and executeStatement turns that into a DBCException.
        if (blockThread != null) {
            blockThread.interrupt();
        }
    }

    @Override
    public void close() {
        // Only delegates to the parent close.
        super.close();
    }
}
