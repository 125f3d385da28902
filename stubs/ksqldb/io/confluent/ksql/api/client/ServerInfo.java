// Stand-in for the ksqlDB Java client: what the server tells of itself.
package io.confluent.ksql.api.client;

public class ServerInfo {
    private String version;
    private String kafkaClusterId;

    public String getServerVersion() {
        return version;
    }

    public String getKafkaClusterId() {
        return kafkaClusterId;
    }
}
