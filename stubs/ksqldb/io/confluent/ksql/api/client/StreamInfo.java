// Stand-in for the ksqlDB Java client: a listed stream.
package io.confluent.ksql.api.client;

/**
 * No code here sets these fields, so each getter gives null or false, unlike the real client,
 * which fills them from the server's listing.
 */
public class StreamInfo {
    private String name;
    private String topic;
    private String keyFormat;
    private String valueFormat;
    private boolean isWindowed;

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public String getKeyFormat() {
        return keyFormat;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public boolean isWindowed() {
        return isWindowed;
    }
}
