// Stand-in for the host API: why a session is opened.
package org.jkiss.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    USER
}
