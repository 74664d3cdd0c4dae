/*
 * Describes one row change to send: table, operation, priority and column values. The values sit
 * in a LinkedHashMap so columns keep insertion order, and SyncMessageSender relies on that order
 * to build matching name and value lists. Priority defaults to Normal when not given.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SyncMessage {

  public enum Priority {
    High,
    Normal,
    Low
  }

  public enum Operation {
    Insert,
    Update,
    Delete
  }

  private final HashMap<String, Object> values;
  private final String tableName;
  private Operation operation;
  private final Priority priority;

  public SyncMessage(String tableName, Operation operation) {
    this(tableName, operation, Priority.Normal);
  }

  public SyncMessage(String tableName, Operation operation, Priority priority) {
    values = new LinkedHashMap<>();
    this.tableName = tableName;
    this.operation = operation;
    this.priority = priority;
  }

  public String getTableName() {
    return tableName;
  }

  public void setOperation(Operation operation) {
    this.operation = operation;
  }

  /**
   * Setting a column again replaces its value but keeps its first position.
   */
  public void setValue(String columnName, Object value) {
    values.put(columnName, value);
  }

  public Operation getOperation() {
    return operation;
  }

  public Priority getPriority() {
    return priority;
  }

  public HashMap<String, Object> getValues() {
    return values;
  }
}
