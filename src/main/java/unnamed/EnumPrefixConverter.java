/*
 * Stores enum values as the first letter of their constant name and reads them back as the first
 * constant, in declaration order, whose name starts with the stored text; it accepts any enum
 * type.
 */
package unnamed;

@SuppressWarnings("rawtypes")
public class EnumPrefixConverter extends AbstractConverter {
	
	public EnumPrefixConverter()
	{
		super(Enum.class, String.class);
	}

	@Override
	public boolean supports(Class clazz) {
		return clazz.isEnum();
	}
	
	@Override
	protected Object convertToSource(Object prefix, Class clazz) {		
		return findByPrefix((String) prefix, clazz);
	}
	
	@Override
	protected Object convertToTarget(Object javaValue, Class clazz) {
		return prefixOf((Enum<?>) javaValue, clazz);
	}
	
	protected String prefixOf(Enum javaValue, Class<?> clazz)
	{
		// Constants sharing a first letter get the same prefix, and reading it back gives the
		// earlier one.
		return javaValue.name().substring(0,1);
	}
	
	protected Enum findByPrefix(String prefix, Class<?> clazz)
	{
		for(Object ev : clazz.getEnumConstants()) {			
			Enum e = (Enum) ev;
			if(e.name().startsWith(prefix))
				return e;
		}
		
		// Returned when no constant name starts with the prefix; an empty prefix instead matches
		// the first constant.
		return null;
	}
	

}
