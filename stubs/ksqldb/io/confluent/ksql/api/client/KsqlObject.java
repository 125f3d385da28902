// Stand-in for the ksqlDB Java client: a MAP or STRUCT value.
package io.confluent.ksql.api.client;

import com.google.gson.JsonObject;

public class KsqlObject {
    private final JsonObject values;

    public KsqlObject(JsonObject values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
