// Stand-in for the ksqlDB Java client: where and how the client connects.
package io.confluent.ksql.api.client;

public class ClientOptions {
    /**
     * Unset, host stays null and port 0, unlike the library's localhost:8088.
     */
    String host;
    int port;
    boolean useTls;
    String user;
    String password;

    public static ClientOptions create() {
        return new ClientOptions();
    }

    public ClientOptions setHost(String host) {
        this.host = host;
        return this;
    }

    public ClientOptions setPort(int port) {
        this.port = port;
        return this;
    }

    public ClientOptions setUseTls(boolean useTls) {
        this.useTls = useTls;
        return this;
    }

    public ClientOptions setBasicAuthCredentials(String user, String password) {
        this.user = user;
        this.password = password;
        return this;
    }
}
