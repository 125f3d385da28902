// Stand-in for the host API: the connection settings the host hands in.
package org.jkiss.dbeaver.model.connection;

import java.util.HashMap;
import java.util.Map;

public class DBPConnectionConfiguration {
    private final String hostName;
    private final String hostPort;
    private final String userName;
    private final String userPassword;
    private final Map<String, String> providerProperties = new HashMap<>();

    /**
     * Fixes all four values here; the host's configuration is built empty and filled through
     * setters such as setHostName.
     */
    public DBPConnectionConfiguration(String hostName, String hostPort, String userName, String userPassword) {
        this.hostName = hostName;
        this.hostPort = hostPort;
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getProviderProperty(String name) {
        return providerProperties.get(name);
    }

    public void setProviderProperty(String name, String value) {
        providerProperties.put(name, value);
    }
}
