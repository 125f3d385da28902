// Stand-in for the ksqlDB Java client: an error the server answered.
package io.confluent.ksql.api.client.exception;

public class KsqlClientException extends RuntimeException {

    public KsqlClientException(String message) {
        super(message);
    }
}
