// Stand-in for the host API: the phase of a context invalidation.
package org.jkiss.dbeaver.model.exec;

public enum DBCInvalidatePhase {
}
