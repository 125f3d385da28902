// Stand-in for the ksqlDB Java client: a described stream or table.
package io.confluent.ksql.api.client;

import java.util.List;

public record SourceDescription(String sqlStatement, List<FieldInfo> fields) {
}
