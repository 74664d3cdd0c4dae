/*
 * Carries an enabled flag, false by default, and a string list, empty by default, that are
 * discarded after compilation.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-only annotation applied to other annotation types.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.ANNOTATION_TYPE)
public @interface QueryOptions {
    boolean enabled() default false;
    String[] values() default {};
}
