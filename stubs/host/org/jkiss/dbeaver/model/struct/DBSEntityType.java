// Stand-in for the host API: the kinds of entities.
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityType {
    TABLE
}
