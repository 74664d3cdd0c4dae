/*
 * Two-value direction, In or Out, used by StockTransaction's direction column.
 */
package unnamed;

public enum Direction {
    In,
    Out
}
