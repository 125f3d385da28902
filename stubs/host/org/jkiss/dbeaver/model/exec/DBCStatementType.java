// Stand-in for the host API: the kind of a statement.
package org.jkiss.dbeaver.model.exec;

public enum DBCStatementType {
    QUERY
}
