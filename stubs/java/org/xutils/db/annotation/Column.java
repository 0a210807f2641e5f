/* Stand-in for xUtils 3 (org.xutils): @Column, a field stored in a column (isId: the auto-numbered key;
   property: extra column definition such as a DEFAULT). */
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    String property() default "";

    /**
     * xUtils's autoGen attribute is absent, so the id column is always auto-numbered.
     */
    boolean isId() default false;
}
