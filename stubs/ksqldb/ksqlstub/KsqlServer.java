// Stand-in for the ksqlDB server: answers the ksqlDB client over HTTP, keeping rows in an in-memory H2 database.
package ksqlstub;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.renritor.db.kafka.KSQLConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small ksqlDB server: a catalog of streams, tables, topics, persistent queries and connectors,
 * with the rows of each stream and table in an H2 table of the same name. A persistent query fills
 * its new source once, when it is created.
 */
public class KsqlServer {
    private static final Gson gson = new Gson();
    private static final String NAME = "(`[^`]+`|\\w+)";
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    /**
     * Neither create pattern accepts OR REPLACE or IF NOT EXISTS, which ksqlDB does; such
     * statements end as unsupported.
     */
    private static final Pattern CREATE_AS = Pattern.compile("\\s*CREATE\\s+(STREAM|TABLE)\\s+" + NAME + "\\s*(?:WITH\\s*\\((.*?)\\)\\s*)?AS\\s+(SELECT\\s.*)", FLAGS);
    private static final Pattern CREATE = Pattern.compile("\\s*CREATE\\s+(STREAM|TABLE)\\s+" + NAME + "\\s*\\((.*)\\)\\s*WITH\\s*\\((.*)\\)\\s*", FLAGS);
    private static final Pattern COLUMN = Pattern.compile(NAME + "\\s+(.+?)(\\s+(PRIMARY\\s+)?KEY)?", FLAGS);
    private static final Pattern INSERT = Pattern.compile("\\s*INSERT\\s+INTO\\s+" + NAME + "(.*)", FLAGS);
    private static final Pattern DROP = Pattern.compile("\\s*DROP\\s+(STREAM|TABLE)\\s+(?:IF\\s+EXISTS\\s+)?" + NAME + "(\\s+DELETE\\s+TOPIC)?\\s*", FLAGS);
    private static final Pattern TERMINATE = Pattern.compile("\\s*TERMINATE\\s+(\\w+)\\s*", FLAGS);
    private static final Pattern CREATE_CONNECTOR = Pattern.compile("\\s*CREATE\\s+(SOURCE|SINK)\\s+CONNECTOR\\s+" + NAME + "\\s+WITH\\s*\\((.*)\\)\\s*", FLAGS);
    private static final Pattern DROP_CONNECTOR = Pattern.compile("\\s*DROP\\s+CONNECTOR\\s+" + NAME + "\\s*", FLAGS);
    private static final Pattern LIST = Pattern.compile("\\s*(?:LIST|SHOW)\\s+(STREAMS|TABLES|TOPICS|QUERIES|FUNCTIONS|CONNECTORS)\\s*", FLAGS);
    private static final Pattern DESCRIBE = Pattern.compile("\\s*DESCRIBE\\s+" + NAME + "\\s*", FLAGS);
    /** KSQL type and the H2 type that keeps it; an H2 type is reported back as its first KSQL type. */
    private static final String[][] TYPES = {{"STRING", "CHARACTER VARYING"}, {"VARCHAR", "CHARACTER VARYING"}, {"INTEGER", "INTEGER"}, {"INT", "INTEGER"},
        {"BIGINT", "BIGINT"}, {"DOUBLE", "DOUBLE PRECISION"}, {"BOOLEAN", "BOOLEAN"}, {"DECIMAL", "NUMERIC"},
        {"DATE", "DATE"}, {"TIME", "TIME"}, {"TIMESTAMP", "TIMESTAMP"}, {"BYTES", "BINARY VARYING"}};
    /** KSQL function, the H2 function that runs it, its type and its category. */
    private static final String[][] FUNCTIONS = {{"UCASE", "UPPER", "SCALAR", "STRING"}, {"LCASE", "LOWER", "SCALAR", "STRING"},
        {"LEN", "CHAR_LENGTH", "SCALAR", "STRING"}, {"CONCAT", "CONCAT", "SCALAR", "STRING"}, {"SUBSTRING", "SUBSTRING", "SCALAR", "STRING"},
        {"ABS", "ABS", "SCALAR", "MATHEMATICAL"}, {"ROUND", "ROUND", "SCALAR", "MATHEMATICAL"}, {"CEIL", "CEILING", "SCALAR", "MATHEMATICAL"},
        {"COUNT", "COUNT", "AGGREGATE", "AGGREGATE"}, {"SUM", "SUM", "AGGREGATE", "AGGREGATE"}, {"MIN", "MIN", "AGGREGATE", "AGGREGATE"},
        {"MAX", "MAX", "AGGREGATE", "AGGREGATE"}, {"AVG", "AVG", "AGGREGATE", "AGGREGATE"}};

    private record Source(String kind, String name, String topic, String keyFormat, String valueFormat, Set<String> keys, String statement) {
    }

    private record Query(String id, String sink, String topic, String statement) {
    }

    private record Connector(String name, String type, String className) {
    }

    private final String clusterId = UUID.randomUUID().toString();
    private final String authorization;
    private final Connection db;
    private final HttpServer server;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Integer> topics = new TreeMap<>();
    private final Map<String, Query> queries = new LinkedHashMap<>();
    private final Map<String, Connector> connectors = new LinkedHashMap<>();
    private int querySequence;

    /** Starts serving on the loopback port (0 for a free one); credentials "user:password" or null. */
    public KsqlServer(int port, String credentials) throws IOException, SQLException {
        this.authorization = credentials == null ? null : "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        this.db = DriverManager.getConnection("jdbc:h2:mem:;NON_KEYWORDS=DAY,HOUR,MINUTE,SECOND,MONTH,YEAR,KEY,VALUE");
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        KsqlServer server = new KsqlServer(args.length > 0 ? Integer.parseInt(args[0]) : KSQLConstants.DEFAULT_PORT, args.length > 1 ? args[1] : null);
        System.out.println("ksqlDB stand-in server listening on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() throws SQLException {
        server.stop(0);
        db.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                answer = Map.of("error_code", 40100, "message", "Unauthorized");
            } else if (path.equals("/info")) {
                answer = Map.of("KsqlServerInfo", Map.of("version", "0.1.0-stand-in", "kafkaClusterId", clusterId));
            } else if (path.equals("/ksql")) {
                List<Object> answers = new ArrayList<>();
                for (String statement : split(JsonParser.parseString(body).getAsJsonObject().get("ksql").getAsString())) {
                    answers.add(execute(statement));
                }
                answer = answers;
            } else if (path.equals("/query-stream")) {
                answer = query(JsonParser.parseString(body).getAsJsonObject().get("sql").getAsString());
            } else {
                status = 404;
                answer = Map.of("error_code", 40400, "message", "Not found: " + path);
            }
        } catch (Exception e) {
            status = 400;
            answer = Map.of("error_code", 40001, "message", String.valueOf(e.getMessage()));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Drops comments and splits on the semicolons that stand outside quotes; blank statements are dropped. */
    private static List<String> split(String text) {
        List<String> statements = new ArrayList<>();
        for (String statement : text.replaceAll("(?s)/\\*.*?\\*/|--[^\\n]*", "").split(";(?=(?:[^']*'[^']*')*[^']*$)")) {
            if (!statement.isBlank()) {
                statements.add(statement.trim());
            }
        }
        return statements;
    }

    private Object execute(String statement) throws SQLException {
        Matcher m;
        if ((m = CREATE_AS.matcher(statement)).matches()) {
            String name = name(m.group(2));
            Map<String, String> with = properties(m.group(3));
            checkNew(name);
            update("CREATE TABLE " + quote(name) + " AS " + translate(m.group(4)));
            // Keys stay empty here, so DESCRIBE marks no key column even for a GROUP BY or
            // PARTITION BY source, which ksqlDB would key.
            Source source = addSource(m.group(1), name, with, new HashSet<>(), statement);
            String id = (source.kind().equals("STREAM") ? "CSAS_" : "CTAS_") + name + "_" + ++querySequence;
            queries.put(id, new Query(id, name, source.topic(), statement));
        } else if ((m = CREATE.matcher(statement)).matches()) {
            String name = name(m.group(2));
            checkNew(name);
            List<String> columns = new ArrayList<>();
            Set<String> keys = new HashSet<>();
            for (String column : m.group(3).split(",(?![^(<]*[)>])")) {
                Matcher c = COLUMN.matcher(column.trim());
                if (!c.matches()) {
                    throw new IllegalArgumentException("Invalid column: " + column);
                }
                if (c.group(3) != null) {
                    keys.add(name(c.group(1)));
                }
                columns.add(quote(name(c.group(1))) + " " + h2Type(c.group(2)));
            }
            update("CREATE TABLE " + quote(name) + " (" + String.join(", ", columns) + ")");
            addSource(m.group(1), name, properties(m.group(4)), keys, statement);
        } else if ((m = INSERT.matcher(statement)).matches()) {
            // INSERT INTO ... SELECT copies the rows once, where ksqlDB starts a persistent query
            // for it; no query is recorded here.
            update("INSERT INTO " + quote(source(m.group(1)).name()) + translate(m.group(2)));
        } else if ((m = DROP.matcher(statement)).matches()) {
            // Drops even while a recorded persistent query writes into the source, and leaves that
            // query listed; ksqlDB refuses until the query is terminated.
            Source source = source(m.group(2));
            update("DROP TABLE " + quote(source.name()));
            sources.remove(source.name());
            if (m.group(3) != null) {
                topics.remove(source.topic());
            }
        } else if ((m = TERMINATE.matcher(statement)).matches()) {
            // Only forgets the query, as nothing runs; TERMINATE ALL, which ksqlDB accepts, fails
            // here as an unknown id.
            if (queries.remove(m.group(1).toUpperCase(Locale.ROOT)) == null) {
                throw new IllegalArgumentException("Unknown queryId: " + m.group(1));
            }
        } else if ((m = CREATE_CONNECTOR.matcher(statement)).matches()) {
            String name = name(m.group(2));
            // A connector is only recorded, with nothing sent to Kafka Connect, and LIST always
            // reports it as RUNNING.
            connectors.put(name, new Connector(name, m.group(1).toUpperCase(Locale.ROOT), properties(m.group(3)).get("CONNECTOR.CLASS")));
        } else if ((m = DROP_CONNECTOR.matcher(statement)).matches()) {
            if (connectors.remove(name(m.group(1))) == null) {
                throw new IllegalArgumentException("Connector " + m.group(1) + " does not exist.");
            }
        } else if ((m = LIST.matcher(statement)).matches()) {
            String what = m.group(1).toLowerCase(Locale.ROOT);
            return Map.of("@type", what, "statementText", statement, what, list(what));
        } else if ((m = DESCRIBE.matcher(statement)).matches()) {
            Source source = source(m.group(1));
            // Gives only name, statement and fields; ksqlDB's description also carries type,
            // topic, formats and the reading and writing queries.
            return Map.of("@type", "sourceDescription", "statementText", statement,
                "sourceDescription", Map.of("name", source.name(), "statement", source.statement(), "fields", fields(source)));
        } else {
            throw new IllegalArgumentException("Statement not supported by the stand-in server: " + statement);
        }
        return Map.of("@type", "currentStatus", "statementText", statement, "commandStatus", Map.of("status", "SUCCESS"));
    }

    private List<Object> list(String what) {
        List<Object> list = new ArrayList<>();
        switch (what) {
            case "streams", "tables" -> {
                for (Source source : sources.values()) {
                    if ((source.kind().toLowerCase(Locale.ROOT) + "s").equals(what)) {
                        list.add(Map.of("type", source.kind(), "name", source.name(), "topic", source.topic(), "keyFormat", source.keyFormat(),
                            "valueFormat", source.valueFormat(), "isWindowed", false));
                    }
                }
            }
            // Topics exist only as entries made by sources, with one replica per partition, while
            // ksqlDB lists the Kafka cluster's own topics.
            case "topics" -> topics.forEach((name, partitions) ->
                list.add(Map.of("name", name, "partitions", partitions, "replicasPerPartition", Collections.nCopies(partitions, 1))));
            case "queries" -> {
                for (Query query : queries.values()) {
                    list.add(Map.of("id", query.id(), "queryType", "PERSISTENT", "sinks", List.of(query.sink()), "sinkKafkaTopics", List.of(query.topic()),
                        "state", "RUNNING", "statusCount", Map.of("RUNNING", 1), "queryString", query.statement()));
                }
            }
            // Lists only the 13 entries of FUNCTIONS, far fewer than ksqlDB offers.
            case "functions" -> {
                for (String[] function : FUNCTIONS) {
                    list.add(Map.of("name", function[0], "type", function[2], "category", function[3]));
                }
            }
            default -> {
                for (Connector connector : connectors.values()) {
                    list.add(Map.of("name", connector.name(), "type", connector.type(), "className", connector.className(), "state", "RUNNING"));
                }
            }
        }
        return list;
    }

    private List<Object> fields(Source source) throws SQLException {
        List<Object> fields = new ArrayList<>();
        try (Statement statement = db.createStatement(); ResultSet rs = statement.executeQuery("SELECT * FROM " + quote(source.name()) + " WHERE FALSE")) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Map<String, Object> field = new LinkedHashMap<>(Map.of("name", meta.getColumnLabel(i), "schema", Map.of("type", ksqlType(meta, i))));
                if (source.keys().contains(meta.getColumnLabel(i))) {
                    field.put("type", "KEY");
                }
                fields.add(field);
            }
        }
        return fields;
    }

    private List<Object> query(String sql) throws SQLException {
        List<String> statements = split(sql);
        if (statements.size() != 1 || !statements.get(0).matches("(?is)SELECT\\s.*")) {
            throw new IllegalArgumentException("Not a query: " + sql);
        }
        List<Object> answer = new ArrayList<>();
        try (Statement statement = db.createStatement(); ResultSet rs = statement.executeQuery(translate(statements.get(0)))) {
            ResultSetMetaData meta = rs.getMetaData();
            List<String> names = new ArrayList<>();
            List<String> types = new ArrayList<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                names.add(meta.getColumnLabel(i));
                types.add(ksqlType(meta, i));
            }
            answer.add(Map.of("queryId", UUID.randomUUID().toString(), "columnNames", names, "columnTypes", types));
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= names.size(); i++) {
                    row.add(json(rs.getObject(i)));
                }
                answer.add(row);
            }
        }
        return answer;
    }

    private Source addSource(String kind, String name, Map<String, String> with, Set<String> keys, String statement) {
        String topic = with.getOrDefault("KAFKA_TOPIC", name);
        // A topic that is missing gets PARTITIONS or one partition, while ksqlDB rejects a plain
        // CREATE on a missing topic unless PARTITIONS is given.
        topics.putIfAbsent(topic, Integer.parseInt(with.getOrDefault("PARTITIONS", "1")));
        String format = with.get("FORMAT");
        Source source = new Source(kind.toUpperCase(Locale.ROOT), name, topic, with.getOrDefault("KEY_FORMAT", format == null ? "KAFKA" : format),
            with.getOrDefault("VALUE_FORMAT", format == null ? "JSON" : format), keys, statement);
        sources.put(name, source);
        return source;
    }

    private void checkNew(String name) {
        if (sources.containsKey(name)) {
            throw new IllegalArgumentException("Cannot add source '" + name + "': a source with the same name already exists");
        }
    }

    private Source source(String rawName) {
        Source source = sources.get(name(rawName));
        if (source == null) {
            throw new IllegalArgumentException("Source " + name(rawName) + " does not exist.");
        }
        return source;
    }

    private void update(String sql) throws SQLException {
        try (Statement statement = db.createStatement()) {
            statement.executeUpdate(sql);
        }
    }

    private static Map<String, String> properties(String with) {
        Map<String, String> properties = new HashMap<>();
        if (with != null) {
            for (String property : with.split(",")) {
                String[] pair = property.split("=", 2);
                properties.put(unquote(pair[0]).toUpperCase(Locale.ROOT), unquote(pair[1]));
            }
        }
        return properties;
    }

    private static String unquote(String text) {
        return text.trim().replaceAll("^'|'$", "");
    }

    /** A backtick-quoted name keeps its case, any other is upper-cased, as KSQL does. */
    private static String name(String rawName) {
        return rawName.startsWith("`") ? rawName.substring(1, rawName.length() - 1) : rawName.toUpperCase(Locale.ROOT);
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** KSQL text as H2 runs it: backtick quotes become double quotes, KSQL functions H2 ones. */
    private static String translate(String ksql) {
        // Dropping EMIT CHANGES turns a push query into a snapshot that ends, where ksqlDB keeps
        // the response open for new rows.
        String sql = ksql.replace('`', '"').replaceAll("(?i)\\s+EMIT\\s+CHANGES", "");
        for (String[] function : FUNCTIONS) {
            sql = sql.replaceAll("(?i)\\b" + function[0] + "\\s*\\(", function[1] + "(");
        }
        return sql;
    }

    /**
     * MAP and STRUCT columns fail as unknown types, though ksqlDB supports them.
     */
    private static String h2Type(String ksqlType) {
        String type = ksqlType.trim().toUpperCase(Locale.ROOT);
        if (type.startsWith("ARRAY<") && type.endsWith(">")) {
            return h2Type(type.substring(6, type.length() - 1)) + " ARRAY";
        }
        String base = type.replaceAll("\\s*\\(.*", "");
        for (String[] pair : TYPES) {
            if (pair[0].equals(base)) {
                return pair[1] + type.substring(base.length());
            }
        }
        throw new IllegalArgumentException("Unknown type: " + ksqlType);
    }

    private static String ksqlType(ResultSetMetaData meta, int column) throws SQLException {
        String h2Type = meta.getColumnTypeName(column);
        String elementType = h2Type.replaceAll(" ARRAY$", "");
        for (String[] pair : TYPES) {
            if (pair[1].equals(elementType)) {
                String type = pair[0].equals("DECIMAL") ? "DECIMAL(" + meta.getPrecision(column) + ", " + meta.getScale(column) + ")" : pair[0];
                return elementType.equals(h2Type) ? type : "ARRAY<" + type + ">";
            }
        }
        // An H2 type outside TYPES, such as one an expression yields, is reported as STRING
        // instead of its own type.
        return "STRING";
    }

    private static Object json(Object value) throws SQLException {
        if (value instanceof java.sql.Array array) {
            List<Object> values = new ArrayList<>();
            for (Object element : (Object[]) array.getArray()) {
                values.add(json(element));
            }
            return values;
        }
        if (value instanceof byte[] bytes) {
            return Base64.getEncoder().encodeToString(bytes);
        }
        return value instanceof java.util.Date ? value.toString() : value;
    }
}
