/*
 * Shared singleton that applies the platform's default value handling unchanged.
 */
package com.renritor.db.kafka.data;

import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;

public class KSQLDefaultHandler extends DefaultValueHandler {
    public static final KSQLDefaultHandler INSTANCE = new KSQLDefaultHandler();
    private KSQLDefaultHandler() {}
}
