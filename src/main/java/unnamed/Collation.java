/*
 * Runtime field annotation naming a collation, read by ColumnInfo and emitted by ColumnSql.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Collation {
	public abstract String value();
}
