/*
 * Checks that KSQLValueHandlerProvider and KSQLValueHandler both return the single
 * KSQLDefaultHandler instance, even with every argument null.
 */
package com.renritor.db.kafka.data;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.junit.jupiter.api.Test;

class KSQLValueHandlerTest {

    @Test
    void bothProvidersGiveTheSharedDefaultHandler() {
        DBDValueHandler handler = new KSQLValueHandlerProvider().getValueHandler(null, null, null);
        assertSame(KSQLDefaultHandler.INSTANCE, handler);
        assertSame(handler, new KSQLValueHandler().getValueHandler(null, null, null));
    }
}
