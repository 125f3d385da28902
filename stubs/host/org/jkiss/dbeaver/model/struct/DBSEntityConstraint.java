// Stand-in for the host API: a constraint of an entity.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityConstraint {
}
