// Stand-in for the ksqlDB Java client: the type of a column.
package io.confluent.ksql.api.client;

public interface ColumnType {

    enum Type { STRING, INTEGER, BIGINT, DOUBLE, BOOLEAN, DECIMAL, BYTES, ARRAY, MAP, STRUCT, TIMESTAMP, DATE, TIME }

    Type getType();
}
