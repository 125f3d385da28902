/*
 * Runs the KSQL plug-in outside the host. main starts an OSGi framework with the driver bundle and
 * the Eclipse runtime. run then builds a data source from the command-line host, port and optional
 * credentials, and executes each remaining argument as a statement on one session, printing
 * results through a receiver backed by the plug-in's value handler. It then walks the navigator
 * children and the topic, query, function and connector lists, printing their @Property values by
 * reflection. The platform must be up before run, and the finally block stops it afterwards: the
 * runtime first, then the framework.
 */
package hostexample;

import com.renritor.db.kafka.KFDataSourceProvider;
import com.renritor.db.kafka.data.KSQLValueHandlerProvider;
import com.renritor.db.kafka.edit.KSQLStreamManager;
import com.renritor.db.kafka.edit.KSQLTableManager;
import com.renritor.db.kafka.model.KSQLConnector;
import com.renritor.db.kafka.model.KSQLDataSource;
import com.renritor.db.kafka.model.KSQLFunction;
import com.renritor.db.kafka.model.KSQLQuery;
import com.renritor.db.kafka.model.KSQLStream;
import com.renritor.db.kafka.model.KSQLTopic;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.StringJoiner;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformType;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.impl.sql.edit.struct.SQLTableManager;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Plays the host: starts its OSGi platform with the driver bundle, opens the plug-in's data source,
 * runs the given KSQL statements as the SQL editor does and prints the navigator.
 * Arguments: host, port, optionally user:password, then KSQL statements.
 */
public class HostExample {
    /**
     * Caps the rows per read. It is the limit given to the result-set-limit transformer, and the
     * max-rows bound for the fetch workflow and for each navigator readData call.
     */
    private static final long ROW_LIMIT = 100;

    public static void main(String[] args) throws Exception {
        Framework framework = startPlatform();
        try {
            run(args);
        } finally {
            stopPlatform(framework);
        }
    }

    /** Starts the host's OSGi platform with the driver bundle installed, as the host's runtime does. */
    public static Framework startPlatform() throws Exception {
        // Takes the first FrameworkFactory that ServiceLoader finds on the class path; next()
        // throws NoSuchElementException if there is none. Storage goes in a fresh temporary
        // directory that is cleaned on first init, so no bundle state carries over between runs.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
            Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString(),
            Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        BundleContext context = framework.getBundleContext();
        // The bundle path is relative to the working directory, so the program must be launched
        // from the directory that holds stubs/ksqldb. The bundle is started right after it is
        // installed.
        context.installBundle("reference:" + new File("stubs/ksqldb").toURI()).start();
        // Starts the Eclipse runtime on the running framework's context; stopPlatform stops it
        // again before it stops the framework.
        InternalPlatform.getDefault().start(context);
        return framework;
    }

    public static void stopPlatform(Framework framework) throws Exception {
        InternalPlatform.getDefault().stop(framework.getBundleContext());
        framework.stop();
        // Waits at most ten seconds for the framework to stop; the returned event is ignored, so a
        // timeout goes unreported.
        framework.waitForStop(10_000);
    }

    private static void run(String[] args) throws Exception {
        // A third argument counts as credentials only if it has no whitespace and contains a
        // colon, so a KSQL statement, which has spaces, is never mistaken for it.
        boolean withUser = args.length > 2 && args[2].matches("\\S+:\\S*");
        // Splits at the first colon only: "u:p:q" gives user "u" and password "p:q", and "u:"
        // gives an empty password. Without credentials both entries stay null.
        String[] user = withUser ? args[2].split(":", 2) : new String[2];
        // Host comes first, then port; fewer than two arguments fails here with an index error.
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration(args[0], args[1], user[0], user[1]);
        KFDataSourceProvider provider = new KFDataSourceProvider();
        DBRProgressMonitor monitor = new DBRProgressMonitor();
        System.out.println("URL: " + provider.getConnectionURL(null, configuration));
        KSQLDataSource dataSource = provider.openDataSource(monitor, new DBPDataSourceContainer(configuration));
        // initialize must follow openDataSource before the data source is used, just as the test
        // helper does.
        dataSource.initialize(monitor);
        DBPDataSourceInfo info = dataSource.getInfo();
        System.out.println("Server: " + info.getDatabaseProductName() + " " + info.getDatabaseProductVersion()
            + ", driver: " + info.getDriverName() + " " + info.getDriverVersion());
        // The value handler test gets the same shared handler with every argument null, so this
        // one handler serves every column of every result.
        DBDDataReceiver printer = printer(new KSQLValueHandlerProvider().getValueHandler(dataSource, null, null));
        // One session serves the statements and the navigator reads. Try-with-resources closes it
        // before topics, queries, functions and connectors are listed; those calls only take the
        // monitor.
        try (DBCSession session = dataSource.getDefaultContext().openSession(monitor, DBCExecutionPurpose.USER, "SQL editor")) {
            // Statements begin after the credentials argument when one was given, otherwise right
            // after the port.
            for (String statement : Arrays.copyOfRange(args, withUser ? 3 : 2, args.length)) {
                System.out.println("> " + statement);
                // Only text whose trimmed start is SELECT, in any case, gets the row limit;
                // Locale.ROOT keeps the upper-casing independent of the default locale. A
                // statement that opens with a comment line, such as "-- x\nSELECT ...", is sent
                // without the limit.
                String query = statement.trim().toUpperCase(Locale.ROOT).startsWith("SELECT")
                    ? dataSource.createQueryTransformer(DBCQueryTransformType.RESULT_SET_LIMIT).transformQueryString(statement, 0, ROW_LIMIT)
                    : statement;
                // Every statement is prepared with type QUERY; the statement test shows a SELECT
                // still becoming a select statement even when the type is null.
                try (DBCStatement dbStatement = session.prepareStatement(DBCStatementType.QUERY, query, false, false, false)) {
                    dbStatement.executeStatement();
                    DBCResultSet resultSet = dbStatement.openResultSet();
                    // A null result set means there are no rows to show, as with CREATE, INSERT,
                    // empty or comment-only statements in the tests.
                    if (resultSet == null) {
                        System.out.println("  done");
                    } else {
                        // The printer's fetchRow reads the column list that its fetchStart stores,
                        // so the workflow start must come before the rows are fetched.
                        DBDDataReceiver.startFetchWorkflow(printer, session, resultSet, 0, ROW_LIMIT);
                        DBDDataReceiver.fetchRowsWithStatistics(printer, session, resultSet, new DBCStatistics());
                    }
                } catch (DBException e) {
                    // An error in one statement is printed, and the loop goes on with the next
                    // statement on the same open session.
                    System.out.println("  error: " + e.getMessage());
                }
            }
            for (DBSObject child : dataSource.getChildren(monitor)) {
                // The cast also holds for tables, since KSQLTable extends KSQLStream; the children
                // come tables first, then streams.
                KSQLStream source = (KSQLStream) child;
                System.out.println(source.getClass().getSimpleName() + ": " + properties(source));
                for (DBSEntityAttribute column : source.getAttributes(monitor)) {
                    System.out.println("  column: " + properties(column) + ", kind: " + column.getDataKind());
                }
                System.out.println("  DDL: " + source.getObjectDefinitionText(monitor, Map.of()));
                // Reads up to ROW_LIMIT rows from offset 0 with no filter into the same printer;
                // the returned statistics are dropped.
                source.readData(null, session, printer, null, 0, ROW_LIMIT, 0, 0);
            }
        }
        for (KSQLTopic topic : dataSource.getTopics(monitor)) {
            System.out.println("Topic: " + properties(topic));
        }
        for (KSQLQuery query : dataSource.getQueries(monitor)) {
            // A query's definition text is the full statement that created it, for example a
            // CREATE STREAM ... AS SELECT.
            System.out.println("Query: " + properties(query) + "\n  definition: " + query.getObjectDefinitionText(monitor, Map.of()));
        }
        for (KSQLFunction function : dataSource.getFunctions(monitor)) {
            System.out.println("Function: " + properties(function));
        }
        for (KSQLConnector connector : dataSource.getConnectors(monitor)) {
            System.out.println("Connector: " + properties(connector));
        }
        for (SQLTableManager<?, ?> manager : List.of(new KSQLStreamManager(), new KSQLTableManager())) {
            try {
                // Both managers refuse, as the navigator test asserts with
                // DBCFeatureNotSupportedException. The refusal is caught as a DBException and
                // printed, so the run goes on.
                manager.createNewObject(monitor, null, dataSource, null, Map.of());
            } catch (DBException e) {
                System.out.println(manager.getClass().getSimpleName() + " refuses a new object: " + e.getMessage());
            }
        }
        // Comes after every listing, because each of those calls goes through the data source.
        dataSource.shutdown(monitor);
    }

    /** Prints each row as the host's result view would, one line a row. */
    private static DBDDataReceiver printer(DBDValueHandler valueHandler) {
        // Keeps per-result state in columns, which is replaced at each fetchStart. One printer can
        // therefore be reused for every statement and navigator read, one result set at a time.
        return new DBDDataReceiver() {
            private List<DBCAttributeMetaData> columns;

            @Override
            public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
                columns = resultSet.getMeta().getAttributes();
                // Prints the header, for example "  ID | SENSOR" for two columns.
                System.out.println("  " + String.join(" | ", columns.stream().map(DBCAttributeMetaData::getName).toList()));
            }

            @Override
            public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
                // Uses the header's layout, two leading spaces and then values joined by " | ",
                // for example "  1 | north". The value handler turns each raw value into its
                // display text.
                StringJoiner row = new StringJoiner(" | ", "  ", "");
                for (int i = 0; i < columns.size(); i++) {
                    row.add(valueHandler.getValueDisplayString(columns.get(i), resultSet.getAttributeValue(i)));
                }
                System.out.println(row);
            }

            // Nothing to flush, because each row was printed as it arrived.
            @Override
            public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
            }
        };
    }

    /** The object's viewable properties in their order, as the host's property view shows them. */
    private static String properties(Object object) throws ReflectiveOperationException {
        StringJoiner text = new StringJoiner(", ");
        // Keeps every public method, inherited ones included, that carries @Property and takes no
        // arguments, whatever its viewable flag, sorted by the annotation's order. Methods with
        // equal order keep the unspecified order in which getMethods returns them.
        List<Method> getters = Arrays.stream(object.getClass().getMethods())
            .filter(method -> method.isAnnotationPresent(Property.class) && method.getParameterCount() == 0)
            .sorted(Comparator.comparingInt(method -> method.getAnnotation(Property.class).order())).toList();
        for (Method getter : getters) {
            // Drops a leading get or is, so KSQLTopic gives for example "Name=orders,
            // Partitions=2, Replicas=[1, 1]". An exception thrown inside a getter comes out
            // wrapped in InvocationTargetException.
            text.add(getter.getName().replaceFirst("^(get|is)", "") + "=" + display(getter.invoke(object)));
        }
        return text.toString();
    }

    /**
     * Maps lists element by element, recursively, and turns any DBSObject into its name, so a
     * query's sink topics print as [big] rather than as object identities. Other values, null
     * included, go on unchanged to string concatenation.
     */
    private static Object display(Object value) {
        if (value instanceof List<?> list) {
            return list.stream().map(HostExample::display).toList();
        }
        return value instanceof DBSObject object ? object.getName() : value;
    }
}
