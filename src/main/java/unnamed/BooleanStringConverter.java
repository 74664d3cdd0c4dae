/*
 * Maps Boolean values to "Y"/"N" strings for storage and back: any case of "Y" reads as true, and
 * every other string reads as false.
 */
package unnamed;

public class BooleanStringConverter extends AbstractConverter {

	public BooleanStringConverter() {
		super(Boolean.class, String.class);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Object convertToSource(Object value, Class javaType) {
		return parseFlag((String) value, javaType);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Object convertToTarget(Object value, Class dbType) {
		return formatFlag((Boolean) value, dbType);
	}
	
	protected Boolean parseFlag(String dbValue, Class<?> javaType)
	{
		// Expects a non-null string; "y" and "Y" both give true.
		return dbValue.equalsIgnoreCase("Y");
	}
	
	protected String formatFlag(Boolean javaValue, Class<?> dbType)
	{
		return (javaValue) ? "Y" : "N";
	}
	
}
