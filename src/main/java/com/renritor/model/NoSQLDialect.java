package com.renritor.model;

import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;

/**
 * Base of the dialects of stores that are not relational databases.
 */
public abstract class NoSQLDialect extends BasicSQLDialect {
}
