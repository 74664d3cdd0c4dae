/*
 * Turns a Transaction into SQL text that uses @name placeholders, one per field. build first
 * checks the table and field names, then picks the statement type, ignoring case. For UPDATE and
 * DELETE the first field acts as the key. For example, table T with fields [id, name, age] gives
 * "UPDATE T SET name=@name, age=@age WHERE id=@id", and an INSERT with fields [id, name] gives
 * "INSERT INTO T (id, name) VALUES (@id, @name)".
 */
package unnamed;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class SqlBuilder {

    /**
     * A name must start with a letter or underscore and contain only letters, digits and
     * underscores. matches() tests the whole string.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private static void checkIdentifier(String name) {
        if (name == null || !IDENTIFIER.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid identifier " + name);
        }
    }

    /**
     * Table and field names are pasted straight into the SQL, so a null name or one like "a-b" is
     * rejected with IllegalArgumentException.
     */
    private static void checkIdentifiers(Transaction transaction) {
        checkIdentifier(transaction.getTable());
        for (String fieldName : transaction.getFieldNames()) {
            checkIdentifier(fieldName);
        }
    }

    /**
     * Only the first field is used; it forms the WHERE clause.
     */
    private String buildDelete(Transaction transaction) {
        String stmt = "DELETE FROM " + transaction.getTable() + " WHERE " + transaction.getFieldNames().get(0) + "=@" + transaction.getFieldNames().get(0);
        return stmt;
    }

    private String buildUpdate(Transaction transaction) {
        String stmt = "UPDATE " + transaction.getTable() + " SET ";
        // The loop starts at 1, so the key field is kept out of the SET list.
        for (int i = 1; i < transaction.getFieldNames().size(); i++) {
            if (i > 1) {
                stmt += ", ";
            }
            stmt += transaction.getFieldNames().get(i) + "=@" + transaction.getFieldNames().get(i);
        }
        stmt += " WHERE " + transaction.getFieldNames().get(0) + "=@" + transaction.getFieldNames().get(0);
        return stmt;
    }

    private String buildInsert(Transaction transaction) {
        String stmt = "INSERT INTO " + transaction.getTable() + " ";
        stmt += "(" + TextUtils.join(", ", transaction.getFieldNames()) + ") ";
        stmt += "VALUES (";
        for (int i = 0; i < transaction.getFieldNames().size(); i++) {
            if (i >= 1) {
                stmt += ", ";
            }
            stmt += "@" + transaction.getFieldNames().get(i);
        }
        stmt += ")";
        return stmt;
    }

    /**
     * Builds the transaction into a SQL statement.
     * @param transaction Transaction to build.
     * @return A string representation of the SQL.
     */
    public String build(Transaction transaction) {
        checkIdentifiers(transaction);
        if (transaction.getType().equalsIgnoreCase(Transaction.TransactionType.DELETE)) {
            return buildDelete(transaction);
        } else if (transaction.getType().equalsIgnoreCase(Transaction.TransactionType.UPDATE)) {
            return buildUpdate(transaction);
        } else if (transaction.getType().equalsIgnoreCase(Transaction.TransactionType.INSERT)) {
            return buildInsert(transaction);
        } else {
            // Reached for a type other than the three handled above.
            throw new RuntimeException("Type not found");
        }
    }

}
