// Stand-in for the host API: a feature that the data source does not offer.
package org.jkiss.dbeaver.model.exec;

public class DBCFeatureNotSupportedException extends DBCException {

    public DBCFeatureNotSupportedException() {
        super("Feature not supported");
    }
}
