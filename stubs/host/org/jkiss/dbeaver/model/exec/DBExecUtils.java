// Stand-in for the host API: helpers to open execution contexts.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public class DBExecUtils {

    public interface ContextInitializer {
        void initContext(DBCExecutionContext context) throws DBException;
    }

    /**
     * Both bodies are empty in this stub, unlike the host, which tracks containers until context
     * initiation finishes.
     */
    public static void startContextInitiation(DBPDataSourceContainer container) {
    }

    public static void finishContextInitiation(DBPDataSourceContainer container) {
    }

    public static void tryOpenContext(DBCExecutionContext context, ContextInitializer initializer) throws DBException {
        initializer.initContext(context);
    }
}
