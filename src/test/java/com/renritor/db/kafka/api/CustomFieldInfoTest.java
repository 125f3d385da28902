/*
 * Builds CustomFieldInfo from field objects in the shape the describe output gives (name,
 * schema.type and an optional type of KEY) and checks the name, the client ColumnType and the key
 * flag.
 */
package com.renritor.db.kafka.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.confluent.ksql.api.client.ColumnType;

import org.junit.jupiter.api.Test;

class CustomFieldInfoTest {

    private static CustomFieldInfo field(String json) {
        return new CustomFieldInfo(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void describeFieldsBecomeFieldInfos() {
        CustomFieldInfo key = field("{\"name\": \"ID\", \"schema\": {\"type\": \"BIGINT\"}, \"type\": \"KEY\"}");
        assertEquals("ID", key.name());
        assertEquals(ColumnType.Type.BIGINT, key.type().getType());
        assertTrue(key.isKey());

        // Without a type member the field is not a key. A parameterised type such as DECIMAL(4, 2)
        // maps to plain DECIMAL, and ARRAY<STRING> maps to ARRAY.
        CustomFieldInfo value = field("{\"name\": \"PRICE\", \"schema\": {\"type\": \"DECIMAL(4, 2)\"}}");
        assertEquals(ColumnType.Type.DECIMAL, value.type().getType());
        assertFalse(value.isKey());
        assertEquals(ColumnType.Type.ARRAY, field("{\"name\": \"TAGS\", \"schema\": {\"type\": \"ARRAY<STRING>\"}}").type().getType());
    }
}
