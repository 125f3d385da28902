/*
 * Wraps one TopicInfo from the ksqlDB client for the navigator: name, partition count and replicas
 * per partition are read-only @Property getters with orders 0 to 2. The owning KSQLDataSource
 * serves as both parent and data source; the description is always null and the topic always
 * counts as persisted.
 */
package com.renritor.db.kafka.model;

import io.confluent.ksql.api.client.TopicInfo;

import java.util.List;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Read-only view of a TopicInfo returned by the ksqlDB client. Its viewable properties appear
 * in the given order.
 */
public class KSQLTopic implements DBSObject {

    /**
     * Read on every call, so the values are those the client returned when this object was built.
     */
    private final TopicInfo topicInfo;
    private final KSQLDataSource dataSource;

    public KSQLTopic(KSQLDataSource dataSource, TopicInfo topicInfo) {
        this.dataSource = dataSource;
        this.topicInfo = topicInfo;
    }

    @Property(order = 0, viewable = true)
    @Override
    public String getName() {
        return topicInfo.getName();
    }

    @Property(order = 1, viewable = true)
    public int getPartitions() {
        return topicInfo.getPartitions();
    }

    /**
     * One entry per partition: a two-partition topic with one replica each gives [1, 1].
     */
    @Property(order = 2, viewable = true)
    public List<Integer> getReplicas() {
        return topicInfo.getReplicasPerPartition();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Nullable
    @Override
    public DBSObject getParentObject() {
        // Topics sit directly under the data source, with no folder object between.
        return dataSource;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
