/*
 * Repairs a failed inbound transaction using the server's schema. For a retryable error,
 * handleSyncError fetches the table's schema, turns it into table metadata and runs it against the
 * local database, then strips the columns the schema lacks and asks for a retry. It also maps
 * server column type names and sizes to ColumnInfo definitions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SyncSchemaHelper {

    private final Database database;
    private final SyncHttpClient schemaClient;

    public SyncSchemaHelper(SyncHttpClient schemaClient, Database database) {
        this.database = database;
        this.schemaClient = schemaClient;
    }

    // スキーマにないカラムを末尾のインデックスから順に削除する。
    // 先頭カラム（index 0）が未知の場合は削除できないので、リトライ不可として false を返す。
    private boolean pruneUnknownColumns(TableSchema schema, Transaction txn) {
        // Indexes are collected from the end down, so removing them in that order does not shift
        // the ones still to remove. For example, names [a, x, b, y] with x and y unknown give [3,
        // 1] and leave [a, b].
        List<Integer> toRemove = new ArrayList<>();
        for (int i = txn.getFieldNames().size() - 1; i >= 0; i--) {
            if (!hasColumn(schema, txn.getFieldNames().get(i).toString())) {
                if (i == 0) return false; // 先頭カラムが未知ならリトライ不可
                toRemove.add(i);
            }
        }
        for (int i : toRemove) {
            txn.getFieldNames().remove(i);
            // The value at the same index is removed too, so names and values stay aligned.
            txn.getValues().remove(i);
        }
        return true;
    }

    private static boolean hasColumn(TableSchema schema, String columnName) {
        for (SyncRecord rec : schema.getItems()) {
            // Column names match without regard to case.
            if (rec.getName().equalsIgnoreCase(columnName))
                return true;
        }
        return false;
    }

    /**
     * Length is taken from the record's size when that is positive, otherwise 140. For example,
     * size 50 gives length 50, and size 0 or null gives 140.
     */
    public ColumnInfo toColumnDef(SyncRecord rec) {
        int len = ColumnInfo.DEFAULT_LENGTH;
        if (rec.getSize() != null && rec.getSize() > 0) len = rec.getSize();
        // Every column gets NOCASE collation; the key and index flags come from the record, and
        // the Java type comes from resolveJavaType.
        return new ColumnInfo(null, database.getConverters(), rec.getName(), resolveJavaType(rec.getDataType()), "NOCASE", false, rec.isPrimaryKey(), rec.isIndexed(), len);
    }

    public TableMetadata toTableDef(TableSchema schema) {
        List<ColumnInfo> cols = new ArrayList<>();
        for (SyncRecord col : schema.getItems()) {
            cols.add(toColumnDef(col));
        }
        return new TableMetadata(null, schema.getName(), cols.toArray(new ColumnInfo[0]));
    }

    public ErrorAction handleSyncError(RuntimeException e, UUID subscriptionId, UUID farmGuid, Transaction message) {
        // Non-retryable errors are thrown without contacting the server.
        if (!(e instanceof SyncRetryableException))
            return ErrorAction.Throw;

        TableSchema schema = schemaClient.fetchSchema(message.getTable());
        if (schema == null)
            return ErrorAction.Throw;

        TableMetadata ti = toTableDef(schema);
        // The local table definition is applied before pruning, so it takes effect even when the
        // result is Throw.
        database.execute(ti);

        // サーバーのスキーマにないカラムを除いて再試行
        if (pruneUnknownColumns(schema, message)) return ErrorAction.Retry;

        return ErrorAction.Throw;
    }

    public Class<?> resolveJavaType(String type) {
        // Null is rejected, and all matching uses the lower-cased name.
        if (type == null) throw new IllegalArgumentException("dataType");

        String t = type.toLowerCase();
        // Order matters because substring tests run first: nvarchar gives String, and
        // smalldatetime reaches the date test and gives Date, while int and bit must match
        // exactly.
        if (t.contains("char") || t.contains("text")) return String.class;
        if (t.equals("int") || t.equals("bit")) return int.class;
        if (t.equals("uniqueidentifier")) return UUID.class;
        if (t.contains("date") || t.contains("time")) return Date.class;

        // Binary
        if (t.equals("varbinary"))
            return byte[].class;
        if (t.equals("image"))
            return byte[].class;

        // Floating point numbers
        if (t.equals("float"))
            return double.class;
        if (t.equals("double"))
            return double.class;
        if (t.equals("decimal")) {
            return double.class;
        }

        // Anything unmatched, such as bigint or money, becomes String.
        return String.class;
    }
}
