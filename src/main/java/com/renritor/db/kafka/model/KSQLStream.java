/*
 * Exposes a KSQL stream as a table-like entity that can be browsed, read and described. readData
 * turns the stream name and any data filter into a SELECT, runs it through KSQLSelectStatement on
 * the caller's KSQLSession and feeds the rows to the receiver. Column metadata and definition text
 * both come from describeSource on the stored execution context, and each is cached separately
 * until refreshObject clears them. The linked topic is resolved once in the constructor, and every
 * write path throws.
 */
package com.renritor.db.kafka.model;

import com.renritor.db.kafka.exec.KSQLExecutionContext;
import com.renritor.db.kafka.exec.KSQLSelectStatement;
import com.renritor.db.kafka.exec.KSQLSession;

import io.confluent.ksql.api.client.FieldInfo;
import io.confluent.ksql.api.client.SourceDescription;
import io.confluent.ksql.api.client.StreamInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;
import org.jkiss.utils.CommonUtils;

/**
 * KSQL stream entity: rows come from a generated SELECT, the definition from describeSource, and
 * update, delete and truncate always throw.
 */
public class KSQLStream implements DBSEntity, DBSDataContainer, DBSDataManipulator, DBPRefreshableObject, DBPScriptObject {
    private static final Log log = Log.getLog(KSQLStream.class);
    private final KSQLDataSource dataSource;
    /**
     * Server-side stream descriptor that supplies the name, topic, formats and windowing flag.
     */
    private final StreamInfo stream;
    /**
     * Used for describeSource calls and their timeout; readData uses the session it is given
     * instead.
     */
    private final KSQLExecutionContext executionContext;
    private final AttributeCache attributeCache = new AttributeCache();
    /**
     * Stays null when the stream has no topic, the data source is null or the lookup failed.
     */
    private KSQLTopic topic = null;
    /**
     * Cached definition text; null means not loaded yet, or cleared by refreshObject.
     */
    private String ddl;

    public KSQLStream(KSQLDataSource ksqlDataSource, StreamInfo streamInfo, KSQLExecutionContext executionContext,
                      DBRProgressMonitor monitor) {
        this.dataSource = ksqlDataSource;
        this.stream = streamInfo;
        this.executionContext = executionContext;
        if (!CommonUtils.isEmpty(stream.getTopic())
                && dataSource != null) {
            try {
                this.topic = dataSource.getTopic(monitor, streamInfo.getTopic());
            } catch (DBException e) {
                log.error("Error linking topic", e);
            }
        }
    }

    @Property(order = 0, viewable = true)
    @Override
    public String getName() {
        return stream.getName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Property(order = 1, viewable = true)
    public KSQLTopic getTopic() {
        return topic;
    }

    @Property(order = 2, viewable = true)
    public String getKeyFormat() {
        return stream.getKeyFormat();
    }

    @Property(order = 3, viewable = true)
    public String getValueFormat() {
        return stream.getValueFormat();
    }

    @Property(order = 4, viewable = true)
    public boolean isWindowed() {
        return stream.isWindowed();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public KSQLDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String[] getSupportedFeatures() {
        // Advertises only selection and filtering, matching readData's handling of a data filter.
        return new String[] {
                "data.select",
                "data.filter",
        };
    }

    @Override
    public DBCStatistics readData(DBCExecutionSource source, DBCSession session, DBDDataReceiver dataReceiver,
                                  DBDDataFilter dataFilter, long firstRow, long maxRows, long flags, int fetchSize)
            throws DBCException {
        try {
            // The cast throws ClassCastException for any other session type; the outer catch wraps
            // it as a DBCException.
            KSQLSession ksqlSession = (KSQLSession) session;
            DBCStatistics statistics = new DBCStatistics();
            StringBuilder query = new StringBuilder();
            // The name is appended unquoted; for a stream ORDERS with no filter, the text becomes
            // "Select * from ORDERS;" once the semicolon is added below.
            query.append("Select * from ").append(getName());
            if (dataFilter != null && dataFilter.hasConditions()) {
                // Filter conditions go after the name and before the closing semicolon, with the
                // stream name passed as the table alias.
                SQLUtils.appendQueryConditions(session.getDataSource(), query, getName(), dataFilter);
            }
            try (KSQLSelectStatement statement = new KSQLSelectStatement(ksqlSession, query.append(";").toString())) {
                statement.setStatementSource(source);
                // Paging is handed to the statement rather than written into the query text here.
                statement.setLimit(firstRow, maxRows);
                // Statistics take the statement's query string rather than the local builder's
                // text.
                statistics.setQueryText(statement.getQueryString());
                statistics.addStatementsCount();

                // If execution reports no result set, the statistics are returned with query text
                // and a statement count but no rows.
                if (statement.executeStatement()) {
                    try (DBCResultSet resultSet = statement.openResultSet()) {
                        if (resultSet == null) {
                            return statistics;
                        }
                        try (DBCResultSet ignored = resultSet) {
                            // Starts the receiver's fetch workflow for the firstRow/maxRows
                            // window, then fetches the rows while updating the statistics.
                            DBDDataReceiver.startFetchWorkflow(dataReceiver, session, resultSet, firstRow, maxRows);
                            DBDDataReceiver.fetchRowsWithStatistics(dataReceiver, session, resultSet, statistics);
                        }
                    }
                }
                return statistics;
            }

        } catch (Exception e) {
            // Each failure, including execution errors and the cast above, surfaces as a
            // DBCException tied to the session's execution context.
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @Override
    public long countData(DBCExecutionSource source, DBCSession session, DBDDataFilter dataFilter, long flags) {
        // Always 0, whatever the filter; row counts are not computed for streams.
        return 0;
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) {
        // Clearing both caches sends the next definition and attribute reads back to the server;
        // the topic link and stream descriptor stay as built.
        ddl = null;
        attributeCache.clearCache();
        return this;
    }

    /**
     * Each write path here throws before touching the session: insert, update and delete with
     * DBCException, truncate with DBCFeatureNotSupportedException.
     */
    @Override
    public ExecuteBatch insertData(DBCSession session, DBSAttributeBase[] attributes,
                                   DBDDataReceiver keysReceiver, DBCExecutionSource source,
                                   Map<String, Object> options) throws DBCException {
        throw new DBCException("KSQL insert is currently not supported");
    }

    @Override
    public ExecuteBatch updateData(DBCSession session, DBSAttributeBase[] updateAttributes,
                                   DBSAttributeBase[] keyAttributes, DBDDataReceiver keysReceiver, DBCExecutionSource source) throws DBCException {
        throw new DBCException("KSQL is insert only");
    }

    @Override
    public ExecuteBatch deleteData(DBCSession session, DBSAttributeBase[] keyAttributes, DBCExecutionSource source) throws DBCException {
        throw new DBCException("KSQL is insert only");
    }

    @Override
    public DBCStatistics truncateData(DBCSession session, DBCExecutionSource source) throws DBCException {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    @Association
    @Override
    public List<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException {
        // When cache use is forced, this returns only what an earlier load cached and makes no
        // server call.
        return monitor.isForceCacheUsage() ?
                attributeCache.getCachedObjects() :
                attributeCache.getAllObjects(monitor, this.dataSource);
    }

    @Override
    public DBSEntityAttribute getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        // Resolves the name through the same cache that getAttributes fills, with this stream's
        // data source as owner.
        return this.attributeCache.getObject(monitor, this.dataSource, attributeName);
    }

    @Override
    public Collection<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) {
        // No constraints, associations or references are reported; these three methods return null
        // rather than empty collections.
        return null;
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getAssociations(DBRProgressMonitor monitor) {
        return null;
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getReferences(DBRProgressMonitor monitor) {
        return null;
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        if (ddl == null) {
            try {
                // Uses the stored execution context's client and its timeout in milliseconds, not
                // any session.
                ddl = executionContext.getKsqlClient().describeSource(this.getName())
                        .get(executionContext.getRequestTimeout(), TimeUnit.MILLISECONDS).sqlStatement();
            } catch (Exception e) {
                // A timeout, an interruption or a server error leaves ddl null, so the next call
                // retries.
                throw new DBException("Error reading object definition text", e);
            }
        }
        return this.ddl;
    }

    /**
     * An inner class, so loads can reach the enclosing stream's name, data source and execution
     * context.
     */
    public class AttributeCache extends BasicObjectCache<KSQLDataSource, KSQLField> {
        @Override
        public List<KSQLField> getAllObjects(DBRProgressMonitor monitor, KSQLDataSource ksqlDataSource) throws DBException {
            // A canceled monitor gets an empty list, and the cache is left as it was.
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }
            // Only the first load, or one after clearCache, asks the server; later calls return
            // the cached list.
            if (!isFullyCached()) {
                List<KSQLField> result = new ArrayList<>();
                try {
                    // Separate from the describeSource call in getObjectDefinitionText; the two
                    // results are cached independently.
                    SourceDescription description = executionContext.getKsqlClient().describeSource(KSQLStream.this.getName())
                            .get(executionContext.getRequestTimeout(), TimeUnit.MILLISECONDS);
                    List<FieldInfo> fields = description.fields();
                    for (FieldInfo field : fields) {
                        // Each field becomes a KSQLField owned by this stream, in the order
                        // describeSource lists them.
                        KSQLField ksqlField = new KSQLField(field, KSQLStream.this.dataSource,
                                KSQLStream.this
                        );
                        result.add(ksqlField);
                    }
                } catch (Throwable e) {
                    // Any failure is wrapped and rethrown before setCache, so nothing is cached
                    // and the next call retries.
                    throw new DBCException("Error reading KSQL streams", e);
                }
                // Stores the full list, so later calls skip the server until refreshObject clears
                // it.
                setCache(result);
            }
            return getCachedObjects();
        }
    }
}
