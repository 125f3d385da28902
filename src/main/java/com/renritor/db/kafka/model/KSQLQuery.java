/*
 * Represents one KSQL query, described by a JSON object and shown as a property sheet under the
 * data source. The constructor resolves each sink Kafka topic name to a KSQLTopic through the data
 * source, so building one can throw DBException. Name, type, state and definition text are read
 * straight from the JSON on each call. Sink names are rebuilt into a new list on every call, while
 * statuses are computed once and then cached.
 */
package com.renritor.db.kafka.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * KSQL query
 */
public class KSQLQuery implements DBSObject, DBPScriptObject {
    private final KSQLDataSource dataSource;
    private final JsonObject queryInfo;
    /**
     * Filled only by the constructor; stays empty when the JSON has no sinkKafkaTopics or the data
     * source is null.
     */
    private final List<KSQLTopic> sinkTopics = new ArrayList<>();
    /**
     * Null until the first getStatuses call; after that the same list instance is returned.
     */
    private ArrayList<String> statuses;

    public KSQLQuery(JsonObject queryInfo, KSQLDataSource ksqlDataSource, DBRProgressMonitor monitor) throws DBException {
        this.dataSource = ksqlDataSource;
        this.queryInfo = queryInfo;

        JsonElement sinkKafkaTopics = queryInfo.get("sinkKafkaTopics");

        // A missing key is skipped, but a key that holds a non-array value makes getAsJsonArray
        // throw.
        if (sinkKafkaTopics != null && dataSource != null ) {
            for (JsonElement sinkKafkaTopic : sinkKafkaTopics.getAsJsonArray()) {
                sinkTopics.add(dataSource.getTopic(monitor, sinkKafkaTopic.getAsString()));
            }
        }
    }

    @Property(order = 0, viewable = true)
    public String getName() {
        return queryInfo.get("id").getAsString();
    }

    @Property(order = 1, viewable = true)
    public String getType() {
        return queryInfo.get("queryType").getAsString();
    }

    @Property(order = 2, viewable = true)
    public List<String> getSink() {
        // Throws if the JSON has no sinks key; for example, sinks ["A","B"] gives a fresh list [A,
        // B] on each call.
        JsonArray sinks = queryInfo.get("sinks").getAsJsonArray();
        ArrayList<String> result = new ArrayList<>();
        for (JsonElement sink: sinks) {
            result.add(sink.getAsString());
        }

        return result;
    }

    @Property(order = 3, viewable = true)
    public List<KSQLTopic> getSinkTopic() {
        return sinkTopics;
    }

    @Property(order = 4, viewable = true)
    public String getState() {
        return queryInfo.get("state").getAsString();
    }

    @Property(order = 5, viewable = true)
    public List<String> getStatuses() {
        if (statuses == null) {
            JsonObject statusCount = queryInfo.get("statusCount").getAsJsonObject();
            statuses = new ArrayList<>();
            for (Map.Entry<String, JsonElement> status : statusCount.entrySet()) {
                // Keeps the statuses with at least one instance, e.g. {"RUNNING":2,"ERROR":0} gives
                // [RUNNING]; a non-numeric count throws.
                if (status.getValue().getAsInt() > 0) {
                    statuses.add(status.getKey());
                }
            }
        }
        return statuses;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public DBSObject getParentObject() {
        return getDataSource();
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    @Property(viewable = true)
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options)
    {
        // The definition comes from the stored JSON with no server round trip; the monitor and
        // options are ignored.
        return queryInfo.get("queryString").getAsString();
    }

}
