// Stand-in for the host API: the kinds of query transformation.
package org.jkiss.dbeaver.model.exec;

public enum DBCQueryTransformType {
    RESULT_SET_LIMIT
}
