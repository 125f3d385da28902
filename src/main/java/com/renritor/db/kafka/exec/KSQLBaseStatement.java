/*
 * Runs a KSQL statement that returns no rows. executeStatement posts the query text through
 * KSQLUtils and succeeds only on HTTP 200; any other reply becomes a DBCException. When the
 * session has logging enabled, the query manager is told of the open, the start of execution and
 * the end of execution. Result and row-count methods return empty values, and the limit, timeout
 * and fetch-size settings have no effect.
 */
package com.renritor.db.kafka.exec;

import com.renritor.db.kafka.KSQLUtils;
import com.google.gson.Gson;

import io.confluent.ksql.api.client.Client;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.impl.AbstractStatement;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class KSQLBaseStatement extends AbstractStatement<KSQLSession> {
    private static final Log log = Log.getLog(KSQLBaseStatement.class);
    /**
     * One Gson instance, shared by all statements, that parses error bodies.
     */
    static final Gson gson = new Gson();

    private final String query;


    public KSQLBaseStatement(KSQLSession session, String query) {
        super(session);
        this.query = query;
        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementOpen(this);
        }
    }

    @Override
    public String getQueryString() {
        return query;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        Throwable executeError = null;
        try {
            beforeExecute();

            Client.HttpResponse response = KSQLUtils.sendKSQLRequest(getSession().getExecutionContext(), getQueryString());
            if (response.status() != 200) {
                // The error body is decoded with the platform default charset.
                String responseString = new String(response.body());

                if(CommonUtils.isEmpty(responseString)) {
                    // With an empty body only the status is known, for example "status: 500".
                    throw new DBCException("Error executing the KSQL statement status: " + response.status());
                }
                // A non-empty body is parsed as JSON, and its "message" entry becomes the error
                // text. The DBException thrown here is caught just below and wrapped.
                Map root = gson.fromJson(responseString, Map.class);
                String errorMessage = (String) root.get("message");
                throw new DBException(errorMessage);
            }
            return true;
        } catch (Exception e) {
            executeError = e;
            // A DBCException is rethrown unchanged. Anything else is wrapped around its root
            // cause, including the DBException above, timeouts and interrupts.
            if (e instanceof DBCException) {
                throw (DBCException) e;
            } else {
                throw new DBCException(CommonUtils.getRootCause(e), getSession().getExecutionContext());
            }
        } finally {
            // This runs after both success and failure, so the query manager always receives the
            // end event together with any error.
            if (getSession().isLoggingEnabled()) {
                QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, getUpdateRowCount(), executeError);
            }
        }
    }


    @Override
    public void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) {
        if (blockThread != null) {
            // Interrupting the waiting thread ends the blocking get in sendKSQLRequest. The
            // resulting InterruptedException is wrapped into a DBCException by executeStatement.
            blockThread.interrupt();
        }
    }

    @Override
    public DBCResultSet openResultSet() {
        return null;
    }

    @Override
    public long getUpdateRowCount() {
        return 0;
    }

    @Override
    public boolean nextResults() throws DBCException {
        return false;
    }

    @Override
    public void setLimit(long offset, long limit) {

    }

    @Override
    public Throwable[] getStatementWarnings() {
        return null;
    }

    @Override
    public void setStatementTimeout(int seconds) {

    }

    @Override
    public void setResultsFetchSize(int fetchSize) {

    }

    protected void beforeExecute() {
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        }

    }
}
