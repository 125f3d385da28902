// Stand-in for the host API: marks a getter of an object's children.
package org.jkiss.dbeaver.model.meta;

public @interface Association {
}
