// Stand-in for the ksqlDB Java client: a listed table, which has what a listed stream has.
package io.confluent.ksql.api.client;

public class TableInfo extends StreamInfo {
}
