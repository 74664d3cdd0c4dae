/*
 * Converts between Java values and SQLite storage. readValue turns a cursor cell into a requested
 * type, and assignFromCursor passes that through ColumnInfo.setValue. putValue writes a column's
 * value into ContentValues, and toDbString renders any value as text after an optional converter.
 * Reads and writes branch on ColumnInfo's valueType, so a converter's db type, not the field type,
 * picks the branch; enums are stored by their position in getEnumConstants, UUIDs as upper-case
 * text, and dates through DateUtils.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DbValueMapper {

	@SuppressWarnings("unchecked")
	public static <T> T readValue(Cursor cursor, int index, Class<T> clazz) {
		if (cursor.isNull(index))
			return (T) defaultValue(clazz);

		if (clazz.equals(UUID.class)) {
			// UUID.fromString accepts either case, so the upper-case text written by putValue
			// reads back.
			return (T) UUID.fromString(cursor.getString(index));
		} else if (clazz.equals(String.class)) {
			return (T) cursor.getString(index);
		} else if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
			return (T) Integer.valueOf(cursor.getInt(index));
		} else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
			// Text "Y" or "N" in any case decides first; otherwise only integer 1 is true, for
			// example "y" gives true, "1" gives true and "2" gives false.
			String stringValue = cursor.getString(index);
			return (T) Boolean.valueOf("Y".equalsIgnoreCase(stringValue)
					|| (!"N".equalsIgnoreCase(stringValue) && cursor
							.getInt(index) == 1));
		} else if (clazz.equals(DateOnly.class)) {
			return (T) new DateOnly(DateUtils.parseDate(cursor.getString(index)));
		} else if (clazz.equals(Date.class)) {
			return (T) DateUtils.parseDate(cursor.getString(index));
		} else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
			return (T) Double.valueOf(cursor.getDouble(index));
		} else if (clazz.equals(Byte[].class) || clazz.equals(byte[].class)) {
			return (T) cursor.getBlob(index);
		} else if (clazz.equals(Short.class) || clazz.equals(short.class)) {
			return (T) Short.valueOf(cursor.getShort(index));
		} else if (clazz.equals(Long.class) || clazz.equals(long.class)) {
			return (T) Long.valueOf(cursor.getLong(index));
		} else if (clazz.isEnum()) {
			// The stored integer indexes getEnumConstants in declaration order; a number outside
			// that range throws ArrayIndexOutOfBoundsException.
			return (T) clazz.getEnumConstants()[cursor.getInt(index)];
		} else {
			throw new UnsupportedOperationException(String.format("Unsupported Type %s", clazz));
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object defaultValue(Class<?> clazz) {
		if (clazz.equals(int.class) || clazz.equals(double.class) || clazz.equals(long.class))
			return 0;
		else if (clazz.equals(short.class))
			return (short) 0;
		else if (clazz.equals(boolean.class))
			return false;
		else if (clazz.isEnum())
			return clazz.getEnumConstants()[0];
		else
			return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String toDbString(Object object, List<ValueConverter> converters) {
		if (object == null)
			return null;

		else {			
			if(converters != null) {
				for(ValueConverter converter : converters) {
					if(converter.supports(object.getClass())) {
						object = converter.toDatabase(object, object.getClass());
						break;
					}
				}
			}	
			
			// Boolean is rendered as "1"/"0" text, while putValue stores the integers 1/0.
			if (object.getClass().equals(Boolean.class) || object.getClass().equals(boolean.class))
				return Boolean.TRUE.equals(object) ? "1" : "0";
			
			else if (object.getClass().equals(DateOnly.class))
				return DateUtils.formatStartOfDay((Date) object);
			
			else if (object.getClass().equals(Date.class))
				return DateUtils.formatDateTime((Date) object);
			
			else if (object.getClass().equals(UUID.class))
				return ((UUID) object).toString().toUpperCase(Locale.UK);
			
			else if (object.getClass().isEnum()) {
				// Gives the position of the constant; if no constant matches, control falls
				// through to toString.
				Object[] enumValues = object.getClass().getEnumConstants();
				for (int i = 0; i < enumValues.length; ++i)
					if (enumValues[i].equals(object))
						return Integer.toString(i);
			}
					
			return object.toString();
		}
	}
	
	// this puts the value from the specified column of an object into the content values
	public static void putValue(Object object, ColumnInfo column,
			ContentValues values) throws IllegalAccessException {
		if (object == null)
			throw new IllegalArgumentException("object cannot be null");
		if (column == null)
			throw new IllegalArgumentException("column cannot be null");
		if (values == null)
			throw new IllegalArgumentException("values cannot be null");

		// The value from getValue is already converted, so it must be an instance of valueType, or
		// the cast in the matching branch throws ClassCastException.
		Class<?> clazz = column.getValueType();
		String name = column.getName();
		Object value = column.getValue(object);
		if (value == null) {
			values.putNull(name);
		} else {
			if (clazz.equals(UUID.class)) {
				values.put(name, ((UUID) value).toString().toUpperCase(Locale.UK));
			} else if (clazz.equals(String.class)) {
				values.put(name, (String) value);
			} else if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
				values.put(name, (Integer) value);
			} else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
				values.put(name, ((Boolean)value) ? 1 : 0 );
			} else if (clazz.equals(DateOnly.class)) {
				values.put(name,
					   DateUtils.formatStartOfDay((Date) value));
			} else if (clazz.equals(Date.class)) {
				values.put(name,
						DateUtils.formatDateTime((Date) value));
			} else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
				values.put(name, (Double) value);
			} else if (clazz.equals(Byte[].class) || clazz.equals(byte[].class)) {
				values.put(name, (byte[]) value);
			} else if (clazz.equals(Short.class) || clazz.equals(short.class)) {
				values.put(name, (Short) value);
			} else if (clazz.equals(Long.class) || clazz.equals(long.class)) {
				values.put(name, (Long) value);
			} else if (clazz.isEnum()) {
				// Stores the constant's position, the same index readValue uses to look it back
				// up.
				Object[] enumValues = clazz.getEnumConstants();
				for (int i = 0; i < enumValues.length; ++i)
					if (enumValues[i].equals(value)) {
						values.put(name, Integer.valueOf(i));
						break;
					}
			} else {
				throw new UnsupportedOperationException(String.format(
						"Unsupported Type %s", clazz));
			}
		}
	}

	// this reads the specified cursor value into the object column
	public static void assignFromCursor(Object object, ColumnInfo column,
			Cursor cursor, int index) throws IllegalAccessException {
		if (object == null)
			throw new IllegalArgumentException("object cannot be null");
		if (column == null)
			throw new IllegalArgumentException("column cannot be null");
		if (cursor == null)
			throw new IllegalArgumentException("cursor cannot be null");
		// The index is checked against the cursor's column count before any read.
		if (index < 0 || index >= cursor.getColumnCount())
			throw new IndexOutOfBoundsException("index was out of bounds");

		// Example: a boolean field using PrimitiveBooleanConverter has valueType String, so the
		// cell "Y" is read as the String "Y" and setValue turns it into true.
		Object value = readValue(cursor, index, column.getValueType());
		column.setValue(object, value);
	}
	
}
