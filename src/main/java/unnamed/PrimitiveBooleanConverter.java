/*
 * Converts boolean fields to "Y"/"N" strings and back; supports() is true only for boolean itself.
 */
package unnamed;

public class PrimitiveBooleanConverter implements ValueConverter {

	@Override
	public Class<?> getJavaType() {
		return boolean.class;
	}
	
	@Override
	public Class<?> getDbType() {
		return String.class;
	}
	
	@Override
	public boolean supports(Class<?> other) {
		return other.isAssignableFrom(getJavaType());
	}

	@Override
	public Object fromDatabase(Object dbValue, Class<?> javaType) {
		// Null, or any text other than "Y" in any case, reads as false.
		return dbValue != null && dbValue.toString().equalsIgnoreCase("Y");
	}

	@Override
	public Object toDatabase(Object javaValue, Class<?> dbType) {
		return (((boolean) javaValue) == true) ? "Y" : "N";
	}
}
