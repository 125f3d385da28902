/*
 * Represents a ksqlDB connection as a data source: the constructor opens the main execution
 * context, and openIsolatedContext opens further ones, each connecting with the caller's monitor.
 * Six object caches, for topics, tables, queries, streams, functions and connectors, read their
 * full list from the server on first use and then return the cached list until refreshObject or
 * shutdown clears all of them. Streams, tables, topics and connectors come from the ksqlDB
 * client's list calls, bounded by the request timeout; queries and functions come from a LIST
 * statement sent through KSQLUtils, with the JSON reply parsed by Gson. The caches are inner
 * classes and use the outer main executionContext, not an isolated one.
 */
package com.renritor.db.kafka.model;

import com.renritor.db.kafka.KSQLUtils;
import com.renritor.db.kafka.exec.KSQLExecutionContext;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.confluent.ksql.api.client.Client;
import io.confluent.ksql.api.client.ConnectorInfo;
import io.confluent.ksql.api.client.StreamInfo;
import io.confluent.ksql.api.client.TableInfo;
import io.confluent.ksql.api.client.TopicInfo;
import io.confluent.ksql.api.client.exception.KsqlClientException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPDataTypeProvider;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformProvider;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformType;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractSimpleDataSource;
import org.jkiss.dbeaver.model.impl.sql.QueryTransformerLimit;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;

public class KSQLDataSource extends AbstractSimpleDataSource<KSQLExecutionContext> implements DBPRefreshableObject, DBPDataTypeProvider, DBCQueryTransformProvider {

    /**
     * Used by the connector cache to warn when the connector module is missing.
     */
    private static final Log log = Log.getLog(KSQLDataSource.class);

    /**
     * Shared by the query and function caches to parse the JSON text of LIST replies.
     */
    private final Gson gson = new Gson();

    /**
     * Null until initialize runs; getInfo returns it as it is.
     */
    private KSQLDataSourceInfo info;

    /**
     * Each cache loads lazily on first access, and refreshObject and shutdown clear all six
     * together.
     */
    private final TopicCache topicCache = new TopicCache();
    private final TableCache tableCache = new TableCache();
    private final QueryCache queryCache = new QueryCache();
    private final StreamCache streamCache = new StreamCache();
    private final FunctionCache functionCache = new FunctionCache();
    private final ConnectorCache connectorCache = new ConnectorCache();

    public KSQLDataSource(DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container)
        throws DBException {
        super(container);
        // The main context must exist before any cache call, since every cache reads from this
        // field.
        this.executionContext = new KSQLExecutionContext(this, "Main Kafka Connection");
        // connect receives the monitor passed to the constructor.
        DBExecUtils.tryOpenContext(executionContext, ctx -> ((KSQLExecutionContext)ctx).connect(monitor));
    }

    @Override
    public SQLDialect getSQLDialect() {
        return KSQLDialect.INSTANCE;
    }

    @Override
    public DBPDataSourceInfo getInfo() {
        return info;
    }

    @Override
    public Object getDataSourceFeature(String featureId) {
        return null;
    }

    @Override
    public void initialize(DBRProgressMonitor monitor) {
        // Built in initialize rather than in the constructor, so getInfo returns null between the
        // two.
        info = new KSQLDataSourceInfo(this);
    }

    @Override
    public KSQLExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose, @Nullable DBCExecutionContext initFrom) throws DBException {
        // Each isolated context is a separate connection, named by the purpose string.
        KSQLExecutionContext context = new KSQLExecutionContext(this, purpose);
        DBExecUtils.tryOpenContext(context, ctx -> ((KSQLExecutionContext)ctx).connect(monitor));
        return context;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        // Only DBCQueryTransformProvider is answered; the structure assistant and every other
        // adapter get null.
        if (adapter == DBSStructureAssistant.class) {
            return null;
        }
        if (adapter == DBCQueryTransformProvider.class) {
            return adapter.cast(this);
        }
        return null;
    }

    @Override
    public void shutdown(DBRProgressMonitor monitor) {
        // The parent shutdown runs first, then the caches are emptied so a reconnect reads fresh
        // lists.
        super.shutdown(monitor);
        topicCache.clearCache();
        streamCache.clearCache();
        queryCache.clearCache();
        tableCache.clearCache();
        functionCache.clearCache();
        connectorCache.clearCache();
    }

    ////////////////////////////////////////////////////////////////
    // Children

    @Association
    public List<KSQLQuery> getQueries(DBRProgressMonitor monitor) throws DBException {
        // Each association getter returns the cache's list and loads it from the server on first
        // call.
        return queryCache.getAllObjects(monitor, this);
    }

    @Association
    public List<KSQLFunction> getFunctions(DBRProgressMonitor monitor) throws DBException {
        return functionCache.getAllObjects(monitor, this);
    }

    @Association
    public List<KSQLConnector> getConnectors(DBRProgressMonitor monitor) throws DBException {
        return connectorCache.getAllObjects(monitor, this);
    }

    @Association
    public List<KSQLStream> getStreams(DBRProgressMonitor monitor) throws DBException {
        return streamCache.getAllObjects(monitor, this);
    }

    @Association
    public List<KSQLTopic> getTopics(DBRProgressMonitor monitor) throws DBException {
        return topicCache.getAllObjects(monitor, this);
    }

    /**
     * Looks the name up in the topic cache.
     */
    public KSQLTopic getTopic(DBRProgressMonitor monitor, String topicName) throws DBException {
        return topicCache.getObject(monitor, this, topicName);
    }

    @Association
    public List<KSQLTable> getTables(DBRProgressMonitor monitor) throws DBException {
        return tableCache.getAllObjects(monitor, this);
    }

    @Override
    public Collection<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Tables are listed before streams, and topics, queries, functions and connectors are not
        // children here.
        List<DBSObject> allObjects = new ArrayList<>();
        allObjects.addAll(getTables(monitor));
        allObjects.addAll(getStreams(monitor));
        return allObjects;
    }

    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        // Streams are searched first, so if a stream and a table share a name the stream is
        // returned; null if neither matches.
        KSQLStream stream = streamCache.getObject(monitor, this, childName);
        if (stream != null) {
            return stream;
        }
        return tableCache.getObject(monitor, this, childName);
    }

    @Override
    public Class<KSQLStream> getPrimaryChildType(@Nullable DBRProgressMonitor monitor) {
        return KSQLStream.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {
        // Only topics are prefetched, whatever the scope.
        topicCache.getAllObjects(monitor, this);
    }

    public TableCache getTableCache() {
        return tableCache;
    }

    public StreamCache getStreamCache() {
        return streamCache;
    }

    @Override
    public DBPDataKind resolveDataKind(@NotNull String typeName, int typeID) {
        // Every type name and id maps to OBJECT.
        return DBPDataKind.OBJECT;
    }

    @Nullable
    @Override
    public DBSDataType resolveDataType(@NotNull DBRProgressMonitor monitor, @NotNull String typeFullName) {
        // No data types are resolved; the type methods that follow also return null, and
        // getDefaultDataTypeName returns an empty string.
        return null;
    }

    @Override
    public List<DBSDataType> getLocalDataTypes() {
        return null;
    }

    @Nullable
    @Override
    public DBSDataType getLocalDataType(String typeName) {
        return null;
    }

    @Nullable
    @Override
    public DBSDataType getLocalDataType(int typeID) {
        return null;
    }

    @Override
    public String getDefaultDataTypeName(@NotNull DBPDataKind dataKind) {
        return "";
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) {
        // Clearing the caches makes the next getter call fetch from the server again.
        topicCache.clearCache();
        queryCache.clearCache();
        tableCache.clearCache();
        functionCache.clearCache();
        streamCache.clearCache();
        connectorCache.clearCache();
        return this;
    }

    @Nullable
    @Override
    public DBCQueryTransformer createQueryTransformer(@NotNull DBCQueryTransformType type) {
        // Only result-set limiting is offered; any other transform type gets null.
        if (type == DBCQueryTransformType.RESULT_SET_LIMIT) {
            return new QueryTransformerLimit(false, true);
        }
        return null;
    }

    public class StreamCache extends BasicObjectCache<KSQLDataSource, KSQLStream> {
        @Override
        public List<KSQLStream> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull KSQLDataSource ksqlDataSource) throws DBException {
            // A canceled monitor yields an empty list without storing it, so a later call still
            // fetches.
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }
            // Streams and tables also return whatever is cached, possibly nothing, when the
            // monitor forces cache use; the other caches ignore that flag.
            if (isFullyCached() || monitor.isForceCacheUsage()) {
                return getCachedObjects();
            }

            List<KSQLStream> result = new ArrayList<>();
            try {
                // The wait for the listing is bounded by the request timeout, in milliseconds.
                List<StreamInfo> streamInfos = executionContext.getKsqlClient().listStreams().get(executionContext.getRequestTimeout(), TimeUnit.MILLISECONDS);
                for (StreamInfo streamInfo : streamInfos) {
                    KSQLStream ksqlStream = new KSQLStream(ksqlDataSource, streamInfo, executionContext, monitor);
                    result.add(ksqlStream);
                }
            } catch (Throwable e) {
                // Any failure, including a timeout or an interruption, is wrapped here, and
                // setCache is not reached.
                throw new DBCException("Error reading KSQL streams", e);
            }
            // The list is stored first and then read back, so callers get the cache's own list.
            setCache(result);
            return getCachedObjects();
        }
    }

    public class QueryCache extends BasicObjectCache<KSQLDataSource, KSQLQuery> {
        @Override
        public List<KSQLQuery> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull KSQLDataSource ksqlDataSource) throws DBException {
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }
            if (isFullyCached()) {
                return getCachedObjects();
            }

            List<KSQLQuery> result = new ArrayList<>();
            try {
                // The reply body is a JSON array whose first element holds a "queries" array with
                // one object per query, e.g. [{"queries":[{...},{...}]}] gives two KSQLQuery
                // objects.
                Client.HttpResponse httpResponse = KSQLUtils.sendKSQLRequest(executionContext, "LIST QUERIES;");
                // A null reply leaves the list empty, and that empty list is still cached.
                if (httpResponse != null) {
                    JsonArray listing = gson.fromJson(new String(httpResponse.body()), JsonArray.class);
                    JsonArray queries = listing.get(0).getAsJsonObject().get("queries").getAsJsonArray();
                    for (JsonElement query : queries) {
                        KSQLQuery ksqlQuery = new KSQLQuery(query.getAsJsonObject(), ksqlDataSource, monitor);
                        result.add(ksqlQuery);
                    }
                }
            } catch (Throwable e) {
                throw new DBCException("Error reading KSQL active queries", e);
            }
            setCache(result);
            return getCachedObjects();
        }
    }

    public class TopicCache extends BasicObjectCache<KSQLDataSource, KSQLTopic> {
        @Override
        public List<KSQLTopic> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull KSQLDataSource dataSource) throws DBCException {
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }
            if (isFullyCached()) {
                return getCachedObjects();
            }

            List<KSQLTopic> result = new ArrayList<>();
            try {
                // Each TopicInfo becomes one KSQLTopic, in the order the server lists them.
                List<TopicInfo> topicListings = executionContext.getKsqlClient().listTopics().get(executionContext.getRequestTimeout(), TimeUnit.MILLISECONDS);
                for (TopicInfo topicInfo : topicListings) {
                    KSQLTopic topic = new KSQLTopic(dataSource, topicInfo);
                    result.add(topic);
                }
            } catch (Throwable e) {
                throw new DBCException("Error reading KSQL topics", e);
            }
            setCache(result);
            return getCachedObjects();
        }
    }


    public class FunctionCache extends BasicObjectCache<KSQLDataSource, KSQLFunction> {
        @Override
        public List<KSQLFunction> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull KSQLDataSource dataSource) throws DBCException {
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }
            if (isFullyCached()) {
                return getCachedObjects();
            }

            List<KSQLFunction> result = new ArrayList<>();
            try {
                // Same reply shape as the query listing, but the array is read from the
                // "functions" key.
                Client.HttpResponse httpResponse = KSQLUtils.sendKSQLRequest(executionContext, "LIST FUNCTIONS;");
                JsonArray listing = gson.fromJson(new String(httpResponse.body()), JsonArray.class);
                JsonArray functions = listing.get(0).getAsJsonObject().get("functions").getAsJsonArray();
                for (JsonElement function : functions) {
                    KSQLFunction ksqlFunction = new KSQLFunction(dataSource, function.getAsJsonObject());
                    result.add(ksqlFunction);
                }
            } catch (Throwable e) {
                // Also catches JSON parse errors and a reply missing the expected keys.
                throw new DBCException("Error reading KSQL function", e);
            }
            setCache(result);
            return getCachedObjects();
        }
    }

    public class ConnectorCache extends BasicObjectCache<KSQLDataSource, KSQLConnector> {
        @Override
        public List<KSQLConnector> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull KSQLDataSource dataSource) throws DBCException {
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }
            if (isFullyCached()) {
                return getCachedObjects();
            }

            List<KSQLConnector> result = new ArrayList<>();
            try {
                // exceptionally maps a failure of the future before get waits on it.
                List<ConnectorInfo> connectors = executionContext.getKsqlClient().listConnectors()
                    .exceptionally(ex -> {
                        // Error code 50000 is logged as a missing connector module and resolves to
                        // null; any other failure is passed on.
                        if (ex instanceof KsqlClientException && ex.getMessage().contains("Error code: 50000")) {
                            log.warn("KSQL connector module not found");
                            return null;
                        }
                        // Rethrowing makes get fail, and the outer catch wraps that in a
                        // DBCException.
                        throw new CompletionException(ex);
                    })
                    .get(executionContext.getRequestTimeout(), TimeUnit.MILLISECONDS);
                // A null listing from the missing-module case gives an empty list, which is cached
                // like any other result.
                if (connectors != null) {
                    for (ConnectorInfo connectorInfo : connectors) {
                        KSQLConnector connector = new KSQLConnector(dataSource, connectorInfo);
                        result.add(connector);
                    }
                }
            } catch (Throwable e) {
                throw new DBCException("Error reading KSQL connectors", e);
            }
            setCache(result);
            return getCachedObjects();
        }
    }

    public class TableCache extends BasicObjectCache<KSQLDataSource, KSQLTable> {
        @Override
        public List<KSQLTable> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull KSQLDataSource ksqlDataSource) throws DBCException {
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }
            if (isFullyCached() || monitor.isForceCacheUsage()) {
                return getCachedObjects();
            }

            List<KSQLTable> result = new ArrayList<>();
            try {
                // Each TableInfo becomes one KSQLTable built with the main context and the
                // caller's monitor.
                List<TableInfo> tables = executionContext.getKsqlClient().listTables().get(executionContext.getRequestTimeout(), TimeUnit.MILLISECONDS);
                for (TableInfo tableInfo : tables) {
                    KSQLTable table = new KSQLTable(ksqlDataSource, tableInfo, executionContext, monitor);
                    result.add(table);
                }
            } catch (Throwable e) {
                // On failure nothing is stored, so the next call tries the server again.
                throw new DBCException("Error reading KSQL tables", e);
            }
            setCache(result);
            return getCachedObjects();
        }
    }

}
