// Stand-in for the host API: a named, typed attribute.
package org.jkiss.dbeaver.model.struct;

public interface DBSAttributeBase extends DBSTypedObject {
    String getName();
}
