/*
 * Runs a select statement as a push query through the session's ksqlDB client, waits up to the
 * statement timeout for the whole batch of rows, and wraps them in a KSQLPushResultSet that
 * openResultSet returns. Text containing "emit changes" is rejected before any server call, and
 * empty text returns true without one. setLimit and setStatementTimeout are meant to be called
 * before executeStatement, because the offset and timeout are read during execution. When the
 * session has logging enabled, the query manager gets an open event at construction and an
 * execute-end event after each attempted execution.
 */
package com.renritor.db.kafka.exec;

import io.confluent.ksql.api.client.BatchedQueryResult;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.impl.AbstractResultSet;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.utils.CommonUtils;

public class KSQLSelectStatement extends KSQLBaseStatement {

    /**
     * Records the exception from a failed execution before it is rethrown.
     */
    private static final Log log = Log.getLog(KSQLSelectStatement.class);

    /**
     * Set together with offset by setLimit; only read back through getLimit.
     */
    private long limit;
    /**
     * Passed to the result set constructor at execution time, so a later setLimit call does not
     * change an already open result.
     */
    private long offset;
    /**
     * Null until executeStatement succeeds; openResultSet returns it as it is.
     */
    private AbstractResultSet resultSet;
    /**
     * Starts at -1, which getUpdateRowCount returns and the execute-end log event receives.
     */
    protected long updateCount = -1;
    /**
     * Milliseconds, because it is passed to get with TimeUnit.MILLISECONDS; starts as the
     * context's request timeout.
     */
    private int statementTimeout;

    public KSQLSelectStatement(@NotNull KSQLSession session, @Nullable String queryText)
    {
        super(session, queryText);
        this.statementTimeout = session.getExecutionContext().getRequestTimeout();

        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementOpen(this);
        }
    }

    @Override
    public boolean executeStatement() throws DBCException {
        // Null or empty text counts as success but leaves resultSet null and sends no execute-end
        // event.
        if (CommonUtils.isEmpty(getQueryString())) {
            return true;
        }

        // Locale.ROOT keeps the lowercasing independent of the default locale, and contains
        // matches the phrase anywhere in the text.
        if (getQueryString().toLowerCase(Locale.ROOT).contains("emit changes")) {
            // Not supported yet
            throw new DBCException("Pull selects are not supported by DBeaver");
        } else {
            // Push query
            String queryString = getQueryString();
            Throwable executeError = null;
            try {
                BatchedQueryResult batchedQueryResult = getSession().getExecutionContext().getKsqlClient().executeQuery(queryString);
                // get blocks until the batch completes; a timeout, interruption or query failure
                // is thrown from here into the catch.
                resultSet = new KSQLPushResultSet(this, batchedQueryResult.get(statementTimeout, TimeUnit.MILLISECONDS), getOffset());
            } catch (Exception e) {
                log.error(e);
                executeError = e;
                // The root cause is passed on, so a client error wrapped in an ExecutionException
                // by get reaches the caller directly.
                throw new DBCException(CommonUtils.getRootCause(e), getSession().getExecutionContext());
            } finally {
                // The finally block runs on success and failure alike, so each logged open gets an
                // end event; executeError stays null on success.
                if (getSession().isLoggingEnabled()) {
                    QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, getUpdateRowCount(), executeError);
                }
            }
        }

        return true;
    }

    @Nullable
    @Override
    public DBCResultSet openResultSet() {
        return resultSet;
    }

    @Override
    public long getUpdateRowCount() {
        return updateCount;
    }

    @Override
    public boolean nextResults() throws DBCException {
        // A query gives one result set; its rows are read through openResultSet.
        return false;
    }

    @Override
    public void setLimit(long offset, long limit) {
        this.offset = offset;
        this.limit = limit;
    }

    @Nullable
    @Override
    public Throwable[] getStatementWarnings() {
        // Null means there are no warnings.
        return null;
    }

    @Override
    public void setStatementTimeout(int timeout) {
        this.statementTimeout = timeout;
    }

    /**
     * The fetch size is ignored because rows arrive as one batch.
     */
    @Override
    public void setResultsFetchSize(int fetchSize) {
        // Do nothing
    }

    public long getLimit() {
        return limit;
    }

    public long getOffset() {
        return offset;
    }
}
