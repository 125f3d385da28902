// Stand-in for the ksqlDB Java client: talks HTTP and JSON to the server of its ClientOptions.
package io.confluent.ksql.api.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.confluent.ksql.api.client.exception.KsqlClientException;
import io.confluent.ksql.api.client.impl.ColumnTypeImpl;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Function;

public final class Client {
    private static final Gson gson = new Gson();
    private final HttpClient httpClient = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final ClientOptions options;

    private Client(ClientOptions options) {
        this.options = options;
    }

    public static Client create(ClientOptions options) {
        return new Client(options);
    }

    public CompletableFuture<ServerInfo> serverInfo() {
        return call(new CompletableFuture<>(), "/info", null, json -> gson.fromJson(json.getAsJsonObject().get("KsqlServerInfo"), ServerInfo.class));
    }

    public CompletableFuture<List<StreamInfo>> listStreams() {
        return list("STREAMS", StreamInfo.class);
    }

    public CompletableFuture<List<TableInfo>> listTables() {
        return list("TABLES", TableInfo.class);
    }

    public CompletableFuture<List<TopicInfo>> listTopics() {
        return list("TOPICS", TopicInfo.class);
    }

    public CompletableFuture<List<ConnectorInfo>> listConnectors() {
        return list("CONNECTORS", ConnectorInfo.class);
    }

    /**
     * Reads only the statement and the fields, while the ksqlDB client also fills name, type,
     * topic, formats and queries.
     */
    public CompletableFuture<SourceDescription> describeSource(String sourceName) {
        return call(new CompletableFuture<>(), "/ksql", statement("DESCRIBE " + sourceName + ";"), json -> {
            JsonObject description = json.getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("sourceDescription");
            List<FieldInfo> fields = new ArrayList<>();
            for (JsonElement element : description.getAsJsonArray("fields")) {
                JsonObject field = element.getAsJsonObject();
                fields.add(new Field(field.get("name").getAsString(), new ColumnTypeImpl(field.getAsJsonObject("schema").get("type").getAsString()), field.has("type")));
            }
            return new SourceDescription(description.get("statement").getAsString(), fields);
        });
    }

    public BatchedQueryResult executeQuery(String sql) {
        JsonObject body = new JsonObject();
        body.addProperty("sql", sql);
        return call(new BatchedQueryResult(), "/query-stream", body, json -> {
            JsonArray lines = json.getAsJsonArray();
            JsonObject header = lines.get(0).getAsJsonObject();
            List<String> columnNames = new ArrayList<>();
            List<ColumnType> columnTypes = new ArrayList<>();
            for (JsonElement name : header.getAsJsonArray("columnNames")) {
                columnNames.add(name.getAsString());
            }
            for (JsonElement type : header.getAsJsonArray("columnTypes")) {
                columnTypes.add(new ColumnTypeImpl(type.getAsString()));
            }
            List<Row> rows = new ArrayList<>();
            for (int i = 1; i < lines.size(); i++) {
                rows.add(new Row(columnNames, columnTypes, lines.get(i).getAsJsonArray()));
            }
            return rows;
        });
    }

    public HttpRequest buildRequest(String method, String path) {
        return new HttpRequest(method, path);
    }

    /**
     * Does nothing, where the ksqlDB client closes its Vert.x instance.
     */
    public void close() {
        // The JDK's HTTP client of Java 17 holds nothing that must be released.
    }

    private <T> CompletableFuture<List<T>> list(String what, Class<T> type) {
        return call(new CompletableFuture<>(), "/ksql", statement("LIST " + what + ";"), json -> {
            List<T> result = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray(what.toLowerCase(Locale.ROOT))) {
                result.add(gson.fromJson(element, type));
            }
            return result;
        });
    }

    private static JsonObject statement(String ksql) {
        JsonObject body = new JsonObject();
        body.addProperty("ksql", ksql);
        return body;
    }

    /**
     * Completes the given future with the parsed answer, or with the failure itself (not wrapped):
     * a KsqlClientException for an error status.
     */
    private <T, F extends CompletableFuture<T>> F call(F result, String path, JsonObject body, Function<JsonElement, T> parser) {
        send(body == null ? "GET" : "POST", path, body).whenComplete((response, error) -> {
            try {
                if (error != null) {
                    result.completeExceptionally(error instanceof CompletionException ? error.getCause() : error);
                } else if (response.status() != 200) {
                    JsonObject answer = JsonParser.parseString(new String(response.body(), StandardCharsets.UTF_8)).getAsJsonObject();
                    result.completeExceptionally(new KsqlClientException("Received " + response.status() + " response from server: "
                        + answer.get("message").getAsString() + ". Error code: " + answer.get("error_code").getAsInt()));
                } else {
                    result.complete(parser.apply(JsonParser.parseString(new String(response.body(), StandardCharsets.UTF_8))));
                }
            } catch (RuntimeException e) {
                result.completeExceptionally(e);
            }
        });
        return result;
    }

    private CompletableFuture<HttpResponse> send(String method, String path, JsonObject body) {
        java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(URI.create((options.useTls ? "https://" : "http://") + options.host + ":" + options.port + path))
            .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body.toString()))
            .header("Content-Type", "application/json");
        if (options.user != null) {
            String credentials = options.user + ":" + options.password;
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return httpClient.sendAsync(request.build(), BodyHandlers.ofByteArray()).thenApply(response -> new HttpResponse(response.statusCode(), response.body()));
    }

    private record Field(String name, ColumnType type, boolean isKey) implements FieldInfo {
    }

    public final class HttpRequest {
        private final String method;
        private final String path;
        private final JsonObject payload = new JsonObject();

        private HttpRequest(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public HttpRequest payload(String key, Object value) {
            payload.add(key, gson.toJsonTree(value));
            return this;
        }

        public CompletableFuture<HttpResponse> send() {
            return Client.this.send(method, path, payload);
        }
    }

    public record HttpResponse(int status, byte[] body) {
    }
}
