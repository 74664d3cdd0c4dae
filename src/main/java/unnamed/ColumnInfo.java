/*
 * Describes one mapped column built from a reflected Field: its name, Java type, collation, flags,
 * length and an optional converter. One constructor reads these from the field's annotations and
 * the other takes them directly; both end in initialize, which picks a converter and derives
 * valueType and the default collation. getValue and setValue then move the field's value out of
 * and into an object by reflection, converting through the converter when one is set.
 */
package unnamed;

import java.lang.reflect.Field;

public class ColumnInfo {

	/**
	 * Used when a field has no Length annotation, so a plain String column becomes varchar(140) in
	 * ColumnSql.
	 */
	public final static int DEFAULT_LENGTH = 140;
	
	private Field field;
	private String name;
	private Class<?> type;
	private String collation;

	private boolean autoIncrement;
	private boolean primaryKey;
	private boolean unique;
	private boolean nullable;

	/**
	 * Type actually stored in the database: the chosen converter's db type, or the field type when
	 * no converter applies; SQL type, default collation and cursor reads follow this, not type.
	 */
	private Class<?> valueType;

	private int length;
	
	private ValueConverter converter;

	public ColumnInfo(Field field) {
		this(field, null);
	}
	
	public ColumnInfo(Field field, Iterable<ValueConverter> converters) {
		// A field with no annotations gets its own name, no flags, length 140 and an empty
		// collation before initialize applies defaults.
		initialize(field, converters, readColumnName(field), field.getType(), readCollation(field),
				readAutoIncrement(field), readPrimaryKey(field), readUnique(field), readLength(field));
	}

	public ColumnInfo(Field field, Iterable<ValueConverter> converters, String name, Class<?> type,
			String collation, boolean autoIncrement, boolean primaryKey,
			boolean unique, int length) {
		initialize(field, converters, name, type, collation, autoIncrement,
				primaryKey, unique, length);		
	}

	/**
	 * A non-empty name() wins over a non-empty value(), and the field's own name is the fallback;
	 * for example, name "" and value "qty" give "qty".
	 */
	private String readColumnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		if (column != null && column.name().length() != 0)
			return column.name();
		if (column == null || column.value() == null || column.value().length() == 0) {
			return field.getName();
		} else
			return column.value();
	}

	private void initialize(Field field, Iterable<ValueConverter> converters, String name, Class<?> type,
			String collation, boolean autoIncrement, boolean primaryKey,
			boolean unique, int length) {
		this.field = field;
		this.name = name;
		this.type = type;
		this.collation = collation;

		this.autoIncrement = autoIncrement;
		this.primaryKey = primaryKey;
		this.unique = unique;
		this.nullable = !this.primaryKey; // nullable is always the opposite of primary key for our implementation

		this.length = length;
		
		if(converters != null) {
			for(ValueConverter converter : converters) {
				// The first converter in iteration order whose supports() accepts the field type
				// is kept, so the order decides between overlapping converters.
				if(converter.supports(this.getType())) {
					setConverter(converter);
					break;
				}
			}
		}
		
		// Refers to the converter field just set, which stays null when nothing matched.
		this.valueType = (converter != null) ? converter.getDbType() : type;
		
		// if we are storing a String we assume it is case insensitive by default ("NOCASE" in sqlite terms)
		if(valueType.equals(String.class)) {
			// readCollation gives "" without a Collation annotation, so such string-stored columns
			// get NOCASE; a boolean field using PrimitiveBooleanConverter is stored as String and
			// gets it too.
			if(collation == null || collation.length() == 0)
				this.collation = "NOCASE";
		}
	}

	private boolean readPrimaryKey(Field field) {
		return field.getAnnotation(PrimaryKey.class) != null;
	}

	private String readCollation(Field field) {
		Collation collation = field.getAnnotation(Collation.class);
		if (collation != null)
			return collation.value();
		else
			return "";
	}

	private boolean readAutoIncrement(Field field) {
		return field.getAnnotation(AutoIncrement.class) != null;
	}

	private boolean readUnique(Field field) {
		return field.getAnnotation(Unique.class) != null;
	}

	private int readLength(Field field) {
		Length length = field.getAnnotation(Length.class);
		if (length != null)
			return length.value();
		else
			return DEFAULT_LENGTH;
	}

	/**
	 * Returns the value in valueType form when a converter is set, which is what
	 * DbValueMapper.putValue casts against.
	 */
	public Object getValue(Object object) throws IllegalAccessException {
		// use reflection to get the field value
		Object value = field.get(object);
		
		// if we have a converter we convert it before putting it in the database
		if(getConverter() != null) {
			value = getConverter().toDatabase(value, getType());
		}
		
		return value;
	}

	public void setValue(Object object, Object value) throws IllegalAccessException {
		// if we have a converter we use it to convert the value from the database
		// otherwise we just copy the raw converted value over
		if(getConverter() != null) {
			// The incoming value must be in valueType form, as DbValueMapper.readValue produces;
			// the converter turns it back into the field type.
			value = getConverter().fromDatabase(value, getType());
		}
		
		// assign the value to the field via reflection
		field.set(object, value);
	}
	
	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public Class<?> getValueType() {
		return valueType;
	}

	public String getCollation() {
		return collation;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isUnique() {
		return unique;
	}

	public boolean isNullable() {
		return nullable;
	}

	public int getLength() {
		return length;
	}
	
	public ValueConverter getConverter() {
		return converter;
	}

	// internal setters
	
	protected void setName(String name) {
		this.name = name;
	}	

	protected void setLength(int length) {
		this.length = length;
	}
	
	protected void setConverter(ValueConverter converter) {
		this.converter = converter;
	}

	/**
	 * Does not recompute valueType, converter or collation, which initialize fixed.
	 */
	protected void setType(Class<?> type) {
		this.type = type;
	}

	protected void setValueType(Class<?> valueType) {
		this.valueType = valueType;
	}

	protected void setCollation(String collation) {
		this.collation = collation;
	}

	protected void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	protected void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	protected void setUnique(boolean unique) {
		this.unique = unique;
	}

	/**
	 * Lets a subclass break the nullable-is-not-primary-key pairing set by initialize.
	 */
	protected void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
}
