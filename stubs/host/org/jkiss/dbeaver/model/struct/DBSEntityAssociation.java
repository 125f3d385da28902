// Stand-in for the host API: an association between entities.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAssociation {
}
