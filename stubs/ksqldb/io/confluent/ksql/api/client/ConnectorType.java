// Stand-in for the ksqlDB Java client: the type of a connector.
package io.confluent.ksql.api.client;

public interface ConnectorType {

    enum Type { SOURCE, SINK }

    Type getType();
}
