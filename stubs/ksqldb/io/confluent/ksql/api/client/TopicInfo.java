// Stand-in for the ksqlDB Java client: a listed topic.
package io.confluent.ksql.api.client;

import java.util.List;

public class TopicInfo {
    private String name;
    private int partitions;
    private List<Integer> replicasPerPartition;

    public String getName() {
        return name;
    }

    public int getPartitions() {
        return partitions;
    }

    public List<Integer> getReplicasPerPartition() {
        return replicasPerPartition;
    }
}
