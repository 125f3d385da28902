/*
 * Presents an in-memory list of ksqlDB rows as a platform result set. The constructor skips the
 * first offset rows. nextRow advances the iterator and caches the current row's column names and
 * types, and both getAttributeValue methods read typed values from that cached row, so values can
 * be read only after nextRow returns true. Metadata is built once from the first row in the list
 * and then reused.
 */
package com.renritor.db.kafka.exec;

import com.renritor.db.kafka.KSQLUtils;

import io.confluent.ksql.api.client.ColumnType;
import io.confluent.ksql.api.client.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.impl.AbstractResultSet;
import org.jkiss.dbeaver.model.impl.local.LocalResultSetMeta;
import org.jkiss.dbeaver.model.qm.QMUtils;

public class KSQLPushResultSet extends AbstractResultSet<KSQLSession, KSQLSelectStatement> {

    /**
     * All rows are held in memory; moveTo restarts iteration from this list.
     */
    private final List<Row> results;
    private Iterator<Row> iterator;
    private Row curRow;
    /**
     * Counts rows handed out by nextRow; the total is reported to the query manager on close.
     */
    private int rowCount = 0;
    private List<ColumnType> columnDefinitions;
    private List<String> columnNames;
    private LocalResultSetMeta metaData;



    public KSQLPushResultSet(KSQLSelectStatement statement, List<Row> results, long offset) {
        super(statement.getSession(), statement);
        this.results = results;
        iterator = this.results.iterator();
        // Example: an offset of 2 over 5 rows leaves 3 for nextRow. An offset past the end leaves
        // the iterator empty.
        if (offset > 0) {
            for (long i = 0; i < offset; i++) {
                if (iterator.hasNext()) {
                    iterator.next();
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void close() {
        if (statement.getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleResultSetClose(this, rowCount);
        }
    }


    @Override
    public Object getAttributeValue(int position) throws DBCException {
        // Platform positions are zero-based while Row accessors are one-based, so position 0 reads
        // column 1.
        position++;
        if (curRow == null) {
            throw new DBCException("You have to fetch a row");
        }
        if (curRow.isNull(position)) {
            return null;
        }
        return getValue(position);
    }

    private Object getValue(int position) {
        // columnDefinitions is zero-based, hence the minus one.
        ColumnType columnType = columnDefinitions.get(position - 1);
        switch (columnType.getType()) {
            case ARRAY:
                return curRow.getKsqlArray(position);
            case BIGINT:
                return curRow.getLong(position);
            case BOOLEAN:
                return curRow.getBoolean(position);
            case BYTES:
                return curRow.getBytes(position);
            case DECIMAL:
                return curRow.getDecimal(position);
            case DOUBLE:
                return curRow.getDouble(position);
            case INTEGER:
                return curRow.getInteger(position);
            case STRING:
                return curRow.getString(position);
            case MAP:
            case STRUCT:
                return curRow.getKsqlObject(position);
            case DATE:
            case TIMESTAMP:
            case TIME:
                // Date and time values are returned in the row's own form, without conversion.
                return curRow.getValue(position);

        }
        // A type not handled above yields null.
        return null;
    }

    @Override
    public Object getAttributeValue(String name) throws DBCException {
        if (curRow == null) {
            throw new DBCException("You have to fetch a row");
        }
        if (curRow.isNull(name)) {
            return null;
        }
        int index = -1;
        // Linear search by exact, case-sensitive name. With duplicate names the last match wins,
        // and an unknown name returns null.
        for (int i = 0; i < columnNames.size(); i++) {

            if (name.equals(columnNames.get(i))) {
                index = i;
            }
        }
        if (index == -1) {
            return null;
        }
        // Row positions are 1-based
        return getValue(index + 1);
    }

    @Override
    public boolean nextRow() throws DBCException {
        if (!iterator.hasNext()) {
            // Clearing the cached row makes any later value read throw until another row is
            // fetched.
            curRow = null;
            columnNames = null;
            columnDefinitions = null;
            return false;
        }
        curRow = iterator.next();
        // Types and names are taken from each row, so getValue follows the current row's own
        // schema.
        columnDefinitions = curRow.columnTypes();
        columnNames = curRow.columnNames();
        rowCount++;
        return true;
    }

    @Override
    public Object getFeature(String name) {
        // Marks this result set as local, meaning its rows are held in memory.
        if (name.equals("local")) {
            return true;
        }
        return super.getFeature(name);
    }


    @Override
    public boolean moveTo(int position) throws DBCException {
        // Restarts from the list and skips position rows. curRow and rowCount are left unchanged,
        // so the next nextRow returns the row at that zero-based position.
        iterator = results.iterator();
        if (position > 0) {
            for (int i = 0; i < position; i++) {
                if (iterator.hasNext()) {
                    iterator.next();
                } else {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public DBCResultSetMetaData getMeta() throws DBCException {
        if (metaData == null) {
            List<DBCAttributeMetaData> attrs = new ArrayList<>();
            // With no rows the metadata has no columns, and that empty metadata stays cached.
            if (!results.isEmpty() && results.get(0) != null) {
                List<String> columnNames = results.get(0).columnNames();
                List<ColumnType> columnTypes = results.get(0).columnTypes();

                for (int i = 0; i < columnNames.size(); i++) {
                    // Positions are zero-based, matching getAttributeValue(int).
                    KSQLMetaColumn ksqlMetaColumn = new KSQLMetaColumn(this, i, columnNames.get(i), KSQLUtils.convertKSQLColumnType(columnTypes.get(i).getType()));
                    attrs.add(ksqlMetaColumn);
                }

            }
            metaData = new LocalResultSetMeta(attrs);
        }
        return metaData;
    }

    @Override
    public String getResultSetName() throws DBCException {
        return null;
    }
}
