// Stand-in for the ksqlDB Java client: a listed connector.
package io.confluent.ksql.api.client;

public class ConnectorInfo {
    private String name;
    private ConnectorType.Type type;
    private String className;
    private String state;

    public String name() {
        return name;
    }

    public ConnectorType type() {
        return () -> type;
    }

    public String className() {
        return className;
    }

    public String state() {
        return state;
    }
}
