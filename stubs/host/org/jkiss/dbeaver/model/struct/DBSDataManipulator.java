// Stand-in for the host API: an object whose rows can be changed.
package org.jkiss.dbeaver.model.struct;

import java.util.Map;

import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;

public interface DBSDataManipulator extends DBSDataContainer {

    /**
     * No methods here; the host's batch takes rows with add and runs them with execute.
     */
    interface ExecuteBatch {
    }

    ExecuteBatch insertData(DBCSession session, DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver, DBCExecutionSource source, Map<String, Object> options) throws DBCException;

    ExecuteBatch updateData(DBCSession session, DBSAttributeBase[] updateAttributes, DBSAttributeBase[] keyAttributes, DBDDataReceiver keysReceiver, DBCExecutionSource source) throws DBCException;

    ExecuteBatch deleteData(DBCSession session, DBSAttributeBase[] keyAttributes, DBCExecutionSource source) throws DBCException;

    DBCStatistics truncateData(DBCSession session, DBCExecutionSource source) throws DBCException;
}
