/*
 * Presents one ksqlDB connector, read from the client's ConnectorInfo, as a navigator object whose
 * parent and data source are the KSQLDataSource. The property getters read straight from the info,
 * and their order values 0 to 3 set the display order.
 */
package com.renritor.db.kafka.model;

import io.confluent.ksql.api.client.ConnectorInfo;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class KSQLConnector implements DBSObject {

    /**
     * Supplied by the connector cache from the server listing; every getter reads from it.
     */
    private final ConnectorInfo connectorInfo;
    private final KSQLDataSource dataSource;

    public KSQLConnector(KSQLDataSource dataSource, ConnectorInfo connectorInfo) {
        this.dataSource = dataSource;
        this.connectorInfo = connectorInfo;
    }

    @Property(order = 0, viewable = true)
    public String getName() {
        return connectorInfo.name();
    }

    @Property(order = 1, viewable = true)
    public String getState() {
        return connectorInfo.state();
    }

    @Property(order = 2, viewable = true)
    public String getConnectorType() {
        // type().getType() is an enum, so name() gives its constant name.
        return connectorInfo.type().getType().name();
    }

    @Property(order = 3, viewable = true)
    public String getClassName() {
        return connectorInfo.className();
    }

    @Override
    public String getDescription() {
        // Connectors have no description.
        return null;
    }

    @Nullable
    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        // True because each instance is built from an object listed by the server.
        return true;
    }
}
