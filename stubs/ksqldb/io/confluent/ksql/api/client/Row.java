// Stand-in for the ksqlDB Java client: one row of a query; columns count from 1.
package io.confluent.ksql.api.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.List;

public class Row {
    private static final Gson gson = new Gson();
    private final List<String> columnNames;
    private final List<ColumnType> columnTypes;
    private final JsonArray values;

    Row(List<String> columnNames, List<ColumnType> columnTypes, JsonArray values) {
        this.columnNames = columnNames;
        this.columnTypes = columnTypes;
        this.values = values;
    }

    public List<String> columnNames() {
        return columnNames;
    }

    public List<ColumnType> columnTypes() {
        return columnTypes;
    }

    public boolean isNull(int columnIndex) {
        return value(columnIndex).isJsonNull();
    }

    /**
     * An unknown name gives index 0 and an IndexOutOfBoundsException, where the library throws
     * IllegalArgumentException.
     */
    public boolean isNull(String columnName) {
        return isNull(columnNames.indexOf(columnName) + 1);
    }

    public Object getValue(int columnIndex) {
        return gson.fromJson(value(columnIndex), Object.class);
    }

    public String getString(int columnIndex) {
        return value(columnIndex).getAsString();
    }

    /**
     * On a null column this and the boxed getters below throw Gson's
     * UnsupportedOperationException; the library returns null.
     */
    public Integer getInteger(int columnIndex) {
        return value(columnIndex).getAsInt();
    }

    public Long getLong(int columnIndex) {
        return value(columnIndex).getAsLong();
    }

    public Double getDouble(int columnIndex) {
        return value(columnIndex).getAsDouble();
    }

    public Boolean getBoolean(int columnIndex) {
        return value(columnIndex).getAsBoolean();
    }

    public BigDecimal getDecimal(int columnIndex) {
        return value(columnIndex).getAsBigDecimal();
    }

    public byte[] getBytes(int columnIndex) {
        return Base64.getDecoder().decode(getString(columnIndex));
    }

    public KsqlArray getKsqlArray(int columnIndex) {
        return new KsqlArray(value(columnIndex).getAsJsonArray());
    }

    public KsqlObject getKsqlObject(int columnIndex) {
        return new KsqlObject(value(columnIndex).getAsJsonObject());
    }

    private JsonElement value(int columnIndex) {
        return values.get(columnIndex - 1);
    }
}
