/*
 * Describes how an entity class maps to a table: its name, its columns, and which columns are the
 * primary key, auto-increment or indexed. The reflection constructor builds a ColumnInfo for each
 * public field not excluded, then resolveKeys finds the key columns; the other constructor takes
 * the columns directly. The insert, update and index column arrays are computed on first request
 * and cached, so the column set must not change after construction.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Table metadata resolved from an entity class.
 */

public class TableMetadata {
    /**
     * Only set for a column that is both auto-increment and primary key.
     */
    private ColumnInfo autoIncrementColumn;
    private ColumnInfo[] columns;
    private ColumnInfo primaryKey;
    private ColumnInfo[] insertColumns;
    private ColumnInfo[] updateColumns;
    private ColumnInfo[] indexedColumns;
    private Class<?> type;
    private String tableName;
    private boolean hasAutoIncrement;

    public TableMetadata(Class<?> type) {
        this(type, null);
    }

    public TableMetadata(Class<?> type, Iterable<ValueConverter> converters) {
        // The type must be set before resolving the table name, whose fallback reads getType().
        this.setType(type);

        this.setTableName(this.resolveTableName(type));

        // getFields returns public fields only, including inherited ones, so non-public fields
        // never become columns.
        Field[] fields = type.getFields();
        List<ColumnInfo> list = new ArrayList<ColumnInfo>();
        for (Field field : fields) {
            // serialVersionUID and fields whose names start with "$" are skipped, as are fields
            // marked @Transient.
            if(field.getName().equals("serialVersionUID") ||
                    field.getName().startsWith("$"))
                continue;
            Object annotation = field.getAnnotation(Transient.class);
            if (annotation == null)
                list.add(new ColumnInfo(field, converters));
        }

        this.setColumns(list.toArray(new ColumnInfo[list.size()]));

        this.resolveKeys();
    }

    /**
     * Takes the columns as given, with no reflection; keys are resolved the same way.
     */
    public TableMetadata(Class<?> type, String tableName, ColumnInfo[] columns) {
        this.type = type;
        this.tableName = tableName;
        this.columns = columns;

        this.resolveKeys();
    }

    //resolve table-name from attr of class. if no attr of this, return simple class-name.
    private String resolveTableName(Class<?> type) {
        String name;
        Table attr = type.getAnnotation(Table.class);
        // A non-empty name() wins, then a non-empty value(), then the class's simple name, so an
        // unannotated class Order maps to table "Order".
        if (attr != null && attr.name() != null && attr.name().length() != 0) {
            name = attr.name();
        } else if (attr != null && attr.value().length() != 0) {
            name = attr.value();
        } else {
            name = this.getType().getSimpleName();
        }

        return name;
    }

    private void setPrimaryKey(ColumnInfo primaryKey) {
        this.primaryKey = primaryKey;
    }

    private void setColumns(ColumnInfo[] columns) {
        this.columns = columns;
    }

    private void setType(Class<?> type) {
        this.type = type;
    }

    private void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * find the primary key and auto-increment columns.
     */
    private void resolveKeys() {
        // If several columns are marked primary key, the last one in field order becomes the key.
        for (ColumnInfo column : this.columns) {
            if (column.isAutoIncrement() && column.isPrimaryKey()) {
                autoIncrementColumn = column;
            }
            if(column.isPrimaryKey())
                this.setPrimaryKey(column);
        }

        boolean hasAuto = autoIncrementColumn != null;
        this.setHasAutoIncrement(hasAuto);
    }

    /**
     * find ColumnInfo by column-name on columns.
     */
    public ColumnInfo findColumn(String columnName) {
        // Matches ignoring case and returns null when no column has that name.
        for (ColumnInfo c : this.getColumns()) {
            if(c.getName().equalsIgnoreCase(columnName))
                return c;
        }
        return null;
    }

    public Class<?> getType() {
        return type;
    }

    /**
     * assign generated id to the auto-increment column of object, if there is one.
     */
    public void assignGeneratedId(Object object, long id) throws IllegalAccessException {
        // Does nothing without an auto-increment key; an id of 42 for an int or Integer field is
        // stored as the int 42, and the cast keeps only the low 32 bits of larger ids.
        if (autoIncrementColumn != null) {
            Object idValue = id;
            // No conversion, check type
            if (autoIncrementColumn.getValueType().equals(int.class)
                    || autoIncrementColumn.getValueType().equals(Integer.class)) {
                // Integer value? make it so...
                idValue = (int) id;
            }

            autoIncrementColumn.setValue(object, idValue);
        }
    }

    /**
     * set current table has auto-increment column.
     */
    public void setHasAutoIncrement(boolean hasAutoIncrement) {
        this.hasAutoIncrement = hasAutoIncrement;
    }

    public String getTableName() {
        return tableName;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public ColumnInfo getPrimaryKey() {
        return primaryKey;
    }

    public boolean hasAutoIncrement() {
        return hasAutoIncrement;
    }

    public ColumnInfo[] getInsertColumns() {
        // Excludes every auto-increment column so the database assigns it on insert.
        if (insertColumns == null) {
            List<ColumnInfo> cols = new ArrayList<ColumnInfo>();

            for (ColumnInfo c : this.getColumns()) {
                if (!c.isAutoIncrement()) {
                    cols.add(c);
                }
            }

            insertColumns = cols.toArray(new ColumnInfo[cols.size()]);
        }

        return insertColumns;
    }

    /**
     * get ColumnInfo[] updates columns.
     * if ColumnInfo.isPrimaryKey, continue(ignore).
     */
    public ColumnInfo[] getUpdateColumns() {
        if (updateColumns == null) {
            List<ColumnInfo> cols = new ArrayList<ColumnInfo>();

            for (ColumnInfo c : this.getColumns()) {
                if (!c.isPrimaryKey()) {
                    cols.add(c);
                }
            }

            updateColumns = cols.toArray(new ColumnInfo[cols.size()]);
        }

        return updateColumns;
    }

    public ColumnInfo[] getIndexedColumns() {
        // Only unique columns are returned, and createTable builds one index for each.
        if (indexedColumns == null) {
            List<ColumnInfo> cols = new ArrayList<ColumnInfo>();

            for (ColumnInfo c : this.getColumns()) {
                if (c.isUnique()) {
                    cols.add(c);
                }
            }

            indexedColumns = cols.toArray(new ColumnInfo[cols.size()]);
        }

        return indexedColumns;
    }
}
