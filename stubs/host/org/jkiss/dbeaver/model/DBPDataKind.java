// Stand-in for the host API: the kinds of data a value can hold.
package org.jkiss.dbeaver.model;

public enum DBPDataKind {
    BOOLEAN, NUMERIC, STRING, DATETIME, BINARY, ARRAY, STRUCT, OBJECT
}
