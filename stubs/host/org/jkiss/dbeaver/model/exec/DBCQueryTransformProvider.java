// Stand-in for the host API: gives query transformers.
package org.jkiss.dbeaver.model.exec;

public interface DBCQueryTransformProvider {
    DBCQueryTransformer createQueryTransformer(DBCQueryTransformType type);
}
