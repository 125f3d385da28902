// Stand-in for the ksqlDB Java client: a column type read from its KSQL name, such as DECIMAL(4, 2) or ARRAY<STRING>.
package io.confluent.ksql.api.client.impl;

import io.confluent.ksql.api.client.ColumnType;

import java.util.Locale;

public class ColumnTypeImpl implements ColumnType {
    private final Type type;

    public ColumnTypeImpl(String typeName) {
        this.type = Type.valueOf(typeName.replaceAll("[<(].*", "").trim().toUpperCase(Locale.ROOT));
    }

    @Override
    public Type getType() {
        return type;
    }
}
