// Stand-in for the host API: marks a getter that the host shows as a property.
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    int order() default 0;

    boolean viewable() default false;
}
