// Stand-in for the host API: a transaction isolation level.
package org.jkiss.dbeaver.model;

public interface DBPTransactionIsolation {
}
