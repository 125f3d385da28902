// Stand-in for the ksqlDB Java client: a column of a described source.
package io.confluent.ksql.api.client;

public interface FieldInfo {
    String name();

    ColumnType type();

    boolean isKey();
}
