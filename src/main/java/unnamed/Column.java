/*
 * A field annotation kept at runtime so table mapping can read it by reflection. Both name and
 * value default to empty.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An Annotation to override the default name a table field.
 * The name can be any valid sql column name and the default is to use the name from the java field.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {
	// An empty or missing name falls back to value, then to the Java field name.
	public abstract String name() default "";
	public abstract String value() default "";
}
