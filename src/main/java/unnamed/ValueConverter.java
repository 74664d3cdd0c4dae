package unnamed;

/**
 * getDbType decides the column's stored type. ColumnInfo uses the first converter whose supports()
 * accepts the field.
 */
public interface ValueConverter {
	
	// the java type this converter handles
	Class<?> getJavaType();
	
	// the database type this converter handles
	Class<?> getDbType();
	
	// whether this converter handles values of the given java type
	boolean supports(Class<?> type);
	
	// convert to the java value from the database
	Object fromDatabase(Object dbValue, Class<?> javaType);
	
	// convert to the saved database value
	Object toDatabase(Object javaValue, Class<?> dbType);
}
