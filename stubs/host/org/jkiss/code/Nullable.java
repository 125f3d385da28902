// Stand-in for the host API: marks a value that may be null.
package org.jkiss.code;

public @interface Nullable {
}
