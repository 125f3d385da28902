package com.renritor.db.kafka;

import java.util.regex.Pattern;

public class KSQLConstants {
    public final static Pattern READ_QUERY_PATTERN = Pattern.compile("\\s*(?:select|show|list|describe|print).+", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static final int DEFAULT_PORT = 8088;

    // Connection property: "true" connects over TLS; plain HTTP otherwise.
    public static final String PROP_USE_TLS = "useTls";

}
