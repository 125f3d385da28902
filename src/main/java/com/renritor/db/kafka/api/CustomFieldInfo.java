/*
 * Adapts one field object from a raw ksqlDB JSON response to the client's FieldInfo. The name is
 * read from "name", the column type is parsed once from schema.type when the object is built, and
 * a field counts as a key whenever it has a "type" member.
 */
package com.renritor.db.kafka.api;

import com.google.gson.JsonObject;

import io.confluent.ksql.api.client.ColumnType;
import io.confluent.ksql.api.client.FieldInfo;
import io.confluent.ksql.api.client.impl.ColumnTypeImpl;

public class CustomFieldInfo implements FieldInfo {
    private final JsonObject field;
    private final ColumnTypeImpl columnType;

    public CustomFieldInfo(JsonObject field){
        this.field = field;
        this.columnType  = new ColumnTypeImpl(field.get("schema").getAsJsonObject().get("type").getAsString());
    }
    public String name() {
        return field.get("name").getAsString();
    }

    public ColumnType type() {
        return columnType;
    }

    public boolean isKey() {
        return field.get("type") != null;
    }

}
