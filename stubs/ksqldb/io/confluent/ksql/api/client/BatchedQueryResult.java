// Stand-in for the ksqlDB Java client: the rows of a query, once they have all come.
package io.confluent.ksql.api.client;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class BatchedQueryResult extends CompletableFuture<List<Row>> {
}
