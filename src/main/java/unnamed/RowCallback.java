/*
 * Callback interface that query methods invoke once for each mapped row.
 */
package unnamed;

/**
 * Receives each mapped row of a query before it is added to the result list.
 */
public interface RowCallback<T> {
    void onRow(T row);
}
