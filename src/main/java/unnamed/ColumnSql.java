/*
 * Builds a SQLite column definition from a ColumnInfo: the quoted name, an SQL type chosen from
 * the column's valueType, then optional primary key, autoincrement, not null and collate clauses.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.UUID;

public class ColumnSql {
	
	/**
	 * Each clause ends in a space; for example, a primary-key String column "id" of length 36
	 * gives "id" varchar(36) primary key not null collate NOCASE with a trailing space.
	 */
	public static String buildDefinition(ColumnInfo col)
	{
		String strDef = String.format("\"%s\" %s ", col.getName(), sqlType(col));
		if(col.isPrimaryKey())
			strDef += "primary key ";
		if(col.isAutoIncrement())
			strDef += "autoincrement ";
		if(!col.isNullable())
			strDef += "not null ";				
		if(col.getCollation() != null && col.getCollation().length() != 0) {
			strDef += String.format("collate %s ", col.getCollation());
		}
		
		return strDef;
	}
	
	/**
	 * Branches on valueType, so a boolean stored through a String converter becomes varchar; enums
	 * become integer, and an unlisted type throws.
	 */
	public static String sqlType(ColumnInfo col) {
		Class<?> clazz = col.getValueType();
		if (clazz.equals(Boolean.class) || clazz.equals(boolean.class))
			return "integer";
		else if (clazz.equals(Integer.class) || clazz.equals(int.class))
			return "integer";
		else if (clazz.equals(Short.class) || clazz.equals(short.class))
			return "integer";
		else if (clazz.isEnum())
			return "integer";
		else if (clazz.equals(Long.class) || clazz.equals(long.class))
			return "bigint";
		else if (clazz.equals(Double.class) || clazz.equals(double.class))
			return "float";
		else if (clazz.equals(String.class)
				|| clazz.equals(UUID.class))
			return String.format("varchar(%s)", col.getLength());
		else if (clazz.equals(Date.class) || clazz.equals(DateOnly.class))
			return "datetime";
		else if (clazz.equals(Byte[].class) || clazz.equals(byte[].class))
			return "blob";
		else
			throw new UnsupportedOperationException(String.format(
					"Don't know about %s", clazz));
	}
}
