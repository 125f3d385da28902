// Stand-in for the host API: a data type.
package org.jkiss.dbeaver.model.struct;

public interface DBSDataType {
}
