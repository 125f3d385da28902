package com.renritor.db.kafka.model;

import com.renritor.db.kafka.exec.KSQLExecutionContext;

import io.confluent.ksql.api.client.TableInfo;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * KSQL table. It is shown, read and described as a stream is.
 */
public class KSQLTable extends KSQLStream {

    public KSQLTable(KSQLDataSource ksqlDataSource, TableInfo tableInfo, KSQLExecutionContext executionContext,
                     DBRProgressMonitor monitor) {
        super(ksqlDataSource, tableInfo, executionContext, monitor);
    }
}
