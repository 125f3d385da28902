// Stand-in for the ksqlDB Java client: an ARRAY value.
package io.confluent.ksql.api.client;

import com.google.gson.JsonArray;

public class KsqlArray {
    private final JsonArray values;

    public KsqlArray(JsonArray values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
