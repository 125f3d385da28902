// Stand-in for the host API: the kinds of dialect keywords.
package org.jkiss.dbeaver.model;

public enum DBPKeywordType {
    KEYWORD
}
