/*
 * Describes one row change: its target table, a type string, parallel lists of field names and
 * values, and an id, a priority and a guid. Both lists start empty and mutable, and the setters
 * replace them outright.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

    public List<String> getFieldNames() {
        return fieldNames;
    }

    public void setId(int id) { this.id = id; }

    public void setTable(String table) { this.table = table; }

    public void setFieldNames(List<String> fieldNames) { this.fieldNames = fieldNames; }

    public List<String> getValues() { return values; }

    public void setPriority(int priority) { this.priority = priority; }

    public void setType(String type) { this.type = type; }

    public void setValues(List<String> values) { this.values = values; }

    public int getId() { return id; }

    public void setGuid(String guid) { this.guid = guid; }

    private int id;
    private int priority;
    private String table;
    private String type;
    private String guid;

    public int getPriority() {
        return priority;
    }

    public String getTable() {
        return table;
    }

    public String getType() {
        return type;
    }

    public String getGuid() {
        return guid;
    }

    private List<String> fieldNames = new ArrayList<>();
    private List<String> values = new ArrayList<>();

    public static class TransactionType {

        /**
         * The static block runs before the constants below are declared, but they are compile-time
         * constant strings, so the list still holds "INSERT", "UPDATE" and "DELETE" in that order.
         */
        private final static List<String> types = new ArrayList<>();
        static {
            types.add(TransactionType.INSERT);
            types.add(TransactionType.UPDATE);
            types.add(TransactionType.DELETE);
        }

        public final static String INSERT = "INSERT";
        public final static String UPDATE = "UPDATE";
        public final static String DELETE = "DELETE";

        /**
         * Returns the shared list itself, not a copy.
         */
        public static List<String> getTypes() {
            return types;
        }

    }

}
