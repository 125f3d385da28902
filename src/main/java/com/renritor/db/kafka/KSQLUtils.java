/*
 * Shared helpers for execution code. One maps ksqlDB column types to the platform's data kinds for
 * result metadata. The other posts a statement to the server's /ksql endpoint through a context's
 * client and blocks until the reply arrives or the context's request timeout passes.
 */
package com.renritor.db.kafka;

import com.renritor.db.kafka.exec.KSQLExecutionContext;

import io.confluent.ksql.api.client.Client;
import io.confluent.ksql.api.client.ColumnType;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;

public class KSQLUtils {
    private static final Log log = Log.getLog(KSQLUtils.class);

    public static DBPDataKind convertKSQLColumnType(ColumnType.Type ksqlType){
        switch (ksqlType){
            case ARRAY:
                return DBPDataKind.ARRAY;
            case BIGINT:
            case DOUBLE:
            case DECIMAL:
            case INTEGER:
                return DBPDataKind.NUMERIC;
            case STRING:
                return DBPDataKind.STRING;
            case DATE:
            case TIME:
            case TIMESTAMP:
                return DBPDataKind.DATETIME;
            case MAP:
            case STRUCT:
                return DBPDataKind.STRUCT;
            case BYTES:
                return DBPDataKind.BINARY;
            case BOOLEAN:
                return DBPDataKind.BOOLEAN;
            default:
                // Any type not listed above yields null, so metadata built from it carries no data
                // kind.
                return null;
        }
    }

    public static Client.HttpResponse sendKSQLRequest(KSQLExecutionContext context,String query) throws ExecutionException, InterruptedException, TimeoutException {
        // A null query is sent as an empty string. If no reply arrives within getRequestTimeout
        // (10000 ms), a TimeoutException reaches the caller.
        return context.getKsqlClient().
                buildRequest("POST", "/ksql").
                payload("ksql", query == null ? "" : query ).
                send().
                get(context.getRequestTimeout(), TimeUnit.MILLISECONDS);
    }
}
