/*
 * A runtime-retained annotation placed on entity classes to give the table name they map to. Both
 * elements default to the empty string.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * change table-name metadata
 * on target Entity class.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Table {
    // An empty name falls back to value, then to the simple class name.
    String name() default "";
    // Because the element is named value, the short form @Table("...") can be used.
    String value() default "";
}
