// Stand-in for the host API: how a dialect stores unquoted identifiers.
package org.jkiss.dbeaver.model;

public enum DBPIdentifierCase {
    MIXED
}
