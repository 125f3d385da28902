/*
 * Wraps one function entry from a KSQL JSON response as a browsable object under its data source.
 * The name, type and category properties read string members of the JSON object on each call.
 * Gson's get returns null for a missing key, so getAsString then throws a NullPointerException.
 */
package com.renritor.db.kafka.model;

import com.google.gson.JsonObject;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * KSQL Function
 */
public class KSQLFunction implements DBSObject {

    private final KSQLDataSource dataSource;
    /**
     * Held exactly as passed in, with no copy or validation.
     */
    private final JsonObject function;

    public KSQLFunction(KSQLDataSource dataSource, JsonObject function) {
        this.dataSource = dataSource;
        this.function = function;
    }

    @Property(order = 0, viewable = true)
    public String getName() {
        return function.get("name").getAsString();
    }

    @Property(order = 2, viewable = true)
    public String getType() {
        return function.get("type").getAsString();
    }

    @Property(order = 3, viewable = true)
    public String getCategory() {
        return function.get("category").getAsString();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }
}
