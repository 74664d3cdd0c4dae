/*
 * Maps entity classes to SQLite tables and runs their reads and writes. getTable builds a
 * TableMetadata per class once and caches it; createTable and ensureTable emit the create, alter
 * and index statements from that metadata. insert, update and delete turn an object's fields into
 * ContentValues through DbValueMapper using the shared converter list, and queries map cursor
 * columns back onto new instances by name. The transaction methods wrap the DatabaseHelper and
 * only begin, commit or roll back when its in-transaction state makes that step apply.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * find, query, insert, delete, update, saveAll methods with facade of db API.
 * getTable(), createTable() methods with reflection.
 * transaction methods.
 */
public class EntityManager {
    /**
     * Holds only the tables passed through ensureTable, keyed by class name; getTables returns
     * these and nothing else.
     */
    private Hashtable<String, TableMetadata> createdTables;
    private Hashtable<String, TableMetadata> tableCache;
    private DatabaseHelper database;
    private boolean debug;
    /**
     * Passed to every TableMetadata built here and to each DbValueMapper conversion; getConverters
     * returns this same list, not a copy.
     */
    private List<ValueConverter> converters = new ArrayList<ValueConverter>();

    public EntityManager(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * create table for database, migrating it if it already exists.
     */
    public TableChange createTable(TableMetadata table) throws IllegalAccessException, InstantiationException {
        // Stays None unless the create succeeds (Created) or migration adds at least one column
        // (Migrated).
        TableChange change = TableChange.None;

        String createSql = String.format("create table \"%s\"(\n", table.getTableName());

        String columnsSql = "";
        // Joins definitions with ",\n" except after the last one: for columns a, b, c this yields
        // "a,\n" "b,\n" "c", then the closing parenthesis is appended.
        for (int i  = 0; i < table.getColumns().length; i++) {
            ColumnInfo column = table.getColumns()[i];
            String columnSql = ColumnSql.buildDefinition(column);

            columnsSql += i == table.getColumns().length - 1 ? columnSql : String.format("%s,\n", columnSql);
        }

        createSql += String.format("%s)", columnsSql);

        // Any SQLException from the create statement is taken to mean the table already exists,
        // and the table is then checked for missing columns.
        try {
            this.execSql(createSql);
            change = TableChange.Created;
        } catch (SQLException e) {
            // if error because table exists, attempt migration for model
            if(addMissingColumns(table))
                change = TableChange.Migrated;
        }

        // add indices for unique columns
        for (ColumnInfo column : table.getIndexedColumns()) {
            // For table "User" and column "email" the index is named "User_email"; "if not exists"
            // lets repeated calls run without error.
            String indexName = String.format("%s_%s", table.getTableName(), column.getName());
            String index = String.format("create index if not exists \"%s\" on \"%s\"(\"%s\")",
                    indexName, table.getTableName(), column.getName());
            this.execSql(index);
        }

        return change;
    }

    /**
     * get a TableMetadata instance(cache in tableCache) by clazz.
     */
    public TableMetadata getTable(Class<?> clazz) {
        if (tableCache == null) {
            tableCache = new Hashtable<String, TableMetadata>();
        }

        // Keyed by the class's full name, so each class's metadata is built once by reflection and
        // reused.
        TableMetadata table = tableCache.get(clazz.getName());
        if (table == null) {
            table = new TableMetadata(clazz, this.converters);
            tableCache.put(clazz.getName(), table);
        }

        return table;
    }

    /**
     * find table record by id field value.
     */
    public <T> T findById(Class<T> clazz, Object id) throws IllegalAccessException, InstantiationException {
        TableMetadata table = this.getTable(clazz);
        // The id is converted to a string with the registered converters and bound as the only
        // parameter of a primary-key lookup.
        List<T> list =
                this.query(clazz, String.format("select * from \"%s\"" +
                        " where \"%s\" = ?", table.getTableName(), table.getPrimaryKey().getName()), DbValueMapper.toDbString(id, this.getConverters()));

        // Returns the first matching row, or null when none match.
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public List<ValueConverter> getConverters()
    {
        return converters;
    }

    /**
     * query where (clazz, sql, Object...) with callback.
     */
    public <T> List<T> queryWithCallback(Class<T> clazz, String sql, RowCallback<T> rowCallback, Object... parameters) throws IllegalAccessException, InstantiationException {
        List<T> list = new ArrayList<T>();

        TableMetadata table = getTable(clazz);

        // Build args
        String[] args = new String[parameters.length];
        // Every parameter is turned into a string through the converters, since the cursor query
        // takes string arguments only.
        for (int i = 0; i < parameters.length; i++) {
            args[i] = DbValueMapper.toDbString(parameters[i], this.converters);
        }

        // Create query
        Cursor query = this.database.query(sql, args);

        try {
            // Map columns
            int columnCount = query.getColumnCount();
            ColumnInfo[] columns = new ColumnInfo[columnCount];
            // Cursor columns are matched to entity columns by name ignoring case; a cursor column
            // with no match stays null and is skipped for every row.
            for (int i = 0; i < columnCount; i++) {
                columns[i] = table.findColumn(query.getColumnName(i));
            }

            // Map rows
            while (query.moveToNext()) {
                // Needs a no-argument constructor the code can reach; otherwise
                // InstantiationException or IllegalAccessException is thrown.
                T r = clazz.newInstance();
                for (int i = 0; i < columnCount; i++) {
                    if (columns[i] != null) {
                        DbValueMapper.assignFromCursor(r, columns[i], query, i);
                    }
                }
                // The callback sees each row after its fields are filled and before it is added to
                // the returned list.
                if (rowCallback != null) {
                    rowCallback.onRow(r);
                }

                list.add(r);
            }
        } finally {
            // Closed in finally so the cursor is released even when mapping a row throws.
            query.close();
        }

        return list;
    }

    /**
     * query where (clazz, sql, Object...)
     */
    public <T> List<T> query(Class<T> clazz, String sql, Object... parameters) throws IllegalAccessException, InstantiationException {
        return queryWithCallback(clazz, sql, null, parameters);
    }

    /**
     * insert multiple records in one transaction.
     */
    public void saveAll(Iterable<?> list) throws IllegalAccessException {
        // If a transaction is already open no new one begins, and the commit or rollback below
        // then ends that outer one.
        beginTransaction();
        try {
            for (Object obj : list) {
                this.insert(obj);
            }
            commitTransaction();
        } catch (Exception e) {
            // Ends the transaction without marking it successful, then rethrows the original
            // exception.
            rollbackTransaction();
            throw e;
        }
    }

    /**
     * Insert the object specified.
     */
    public void insert(Object object) throws IllegalAccessException {
        if (object == null) {
            throw new IllegalArgumentException("object cannot be null");
        }

        TableMetadata table = this.getTable(object.getClass());
        // Auto-increment columns are left out so the database generates their values.
        ColumnInfo[] columns = table.getInsertColumns();

        ContentValues contentValues = new ContentValues();

        for (int i  = 0; i < columns.length; i++) {
            DbValueMapper.putValue(object, columns[i], contentValues);
        }

        if (this.isDebug()) {
            String[] keys = new String[contentValues.size()];
            String[] values = new String[contentValues.size()];
            int i = 0;
            for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
                keys[i] = entry.getKey();
                values[i] = DbValueMapper.toDbString(entry.getValue(), this.converters);
                i++;
            }
        }

        // The returned row id is written back to the object's auto-increment field when the table
        // has one.
        long id = this.database.insert(table.getTableName(), null, contentValues);
        if (table.hasAutoIncrement()) {
            table.assignGeneratedId(object, id);
        }
    }

    /**
     * execute raw sql.
     */
    public void execSql(String sql, Object... parameters) {
        if (this.isDebug()) {
            String[] args = new String[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                args[i] = DbValueMapper.toDbString(parameters[i], this.converters);
            }
        }
        this.database.execute(sql, parameters);
    }

    public void setDebug(boolean toggle) {
        this.debug = toggle;
    }

    /**
     * Update the object specified
     */
    public int update(Object object) throws IllegalAccessException {
        if (object == null) {
            throw new IllegalArgumentException("object cannot be null");
        }

        TableMetadata table = this.getTable(object.getClass());

        // Rows are matched by primary key, so a class without one cannot be updated.
        ColumnInfo primaryKey = table.getPrimaryKey();

        if (primaryKey == null) {
            throw new UnsupportedOperationException(String.format("Cannot update %s: it has no PK", table.getTableName()));
        }

        // The primary key is excluded from the SET values and used only in the where clause.
        ColumnInfo[] columns = table.getUpdateColumns();
        ContentValues contentValues = new ContentValues();

        for (int i = 0; i < columns.length; i++) {
            DbValueMapper.putValue(object, columns[i], contentValues);
        }

        if (this.isDebug()) {
            String[] keys = new String[contentValues.size()];
            String[] values = new String[contentValues.size()];
            int i =0;
            for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
                keys[i] = entry.getKey();
                values[i] = DbValueMapper.toDbString(entry.getValue(), converters);
                i++;
            }
        }

        // Returns the number of rows the database reports as updated.
        return this.database.update(table.getTableName(), contentValues, String.format("%s = ?", primaryKey.getName()),
                new String[] { DbValueMapper.toDbString(primaryKey.getValue(object), converters) });
    }

    /**
     * ensure table on the db.
     */
    public TableChange ensureTable(Class<?> type) throws IllegalAccessException, InstantiationException {
        // Records the class as ensured, then runs createTable on every call, so a repeat call
        // takes the create-fails path and rechecks for missing columns.
        if (this.createdTables == null) {
            this.createdTables = new Hashtable<String, TableMetadata>();
        }
        TableMetadata table = this.createdTables.get(type.getName());
        if (table == null) {
            table = this.getTable(type);
            this.createdTables.put(type.getName(), table);
        }
        return this.createTable(table);
    }

    /**
     * execute sql and return the first column of the first row.
     */
    public <T> T queryScalar(Class<T> clazz, String sql, Object... parameters) {
        String[] args = new String[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            args[i] = DbValueMapper.toDbString(parameters[i], this.converters);
        }
        Cursor query = this.database.query(sql, args);
        try {
            // Reads column 0 of the first row as clazz; an empty result raises SQLException
            // instead of returning null.
            if (query.moveToFirst())
                return DbValueMapper.readValue(query, 0, clazz);
            else
                throw new SQLException("execute scalar exception, c.moveToFirst() false!");
        } finally {
            query.close();
        }
    }

    /**
     * is in debug.
     */
    public boolean isDebug() {
        return this.debug;
    }

    /**
     * add missing columns to the database table.
     */
    boolean addMissingColumns(TableMetadata table) throws IllegalAccessException, InstantiationException {
        List<PragmaTableInfo> infos = this.query(PragmaTableInfo.class, String.format("pragma table_info(\"%s\")", table.getTableName()));

        List<ColumnInfo> columnsToAdd = new ArrayList<ColumnInfo>();
        boolean result = false;
        for (ColumnInfo column : table.getColumns()) {
            boolean found = false;
            for (PragmaTableInfo info : infos) {
                // Names match ignoring case, so model column "Email" counts as present when the
                // table has "email".
                found = column.getName().equalsIgnoreCase(info.getName());
                if (found)
                    break;
            }
            if (!found) {
                columnsToAdd.add(column);
                result = true;
            }
        }

        // All missing columns are found first and then each is added with its full definition in
        // its own alter statement.
        for (ColumnInfo column : columnsToAdd) {
            this.execSql(String.format("alter table \"%s\" add column %s", table.getTableName(), ColumnSql.buildDefinition(column)));
        }

        return result;
    }

    /**
     * delete by Object entity.
     */
    public int delete(Object entity) throws IllegalAccessException {
        if (entity == null) {
            throw new IllegalArgumentException("object cannot be null");
        }

        TableMetadata table = getTable(entity.getClass());

        ColumnInfo primaryKey = table.getPrimaryKey();

        // Rows are matched by primary key, so a class without one cannot be deleted.
        if (primaryKey == null) {
            throw new UnsupportedOperationException(String.format("Cannot delete %s it has no PK", table.getTableName()));
        }

        return database.delete(table.getTableName(), String.format("%s = ?", primaryKey.getName()),
                new String[] { DbValueMapper.toDbString(primaryKey.getValue(entity), converters) });
    }

    /**
     * get all ensured TableMetadata instances.
     */
    public Iterable<TableMetadata> getTables() {
        // Returns an empty list when ensureTable has not run yet.
        if (this.createdTables == null) {
            return Collections.emptyList();
        } else {
            return this.createdTables.values();
        }
    }

    /**
     * return false if not in transaction.
     */
    public boolean isInTransaction() {
        return this.database.isInTransaction();
    }

    /**
     * begin transaction.
     */
    public void beginTransaction() {
        // Skips the begin when a transaction is already open, so calls do not nest.
        if(!this.isInTransaction())
            this.database.beginTransaction();
    }

    /**
     * rollback current transaction.
     */
    public void rollbackTransaction() {
        // Ends without setTransactionSuccessful, so the open transaction's changes are discarded.
        if(this.isInTransaction())
            this.database.endTransaction();
    }

    /**
     * commit current transaction.
     */
    public void commitTransaction() {
        if(this.isInTransaction()) {
            // The transaction is marked successful before it ends so its changes are kept.
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
    }

    /**
     * Closes the database connection.
     */
    public void close() {
        this.database.close();
    }
}
