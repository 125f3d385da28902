// Stand-in for the host API: where an execution comes from.
package org.jkiss.dbeaver.model.exec;

public interface DBCExecutionSource {
}
