/*
 * Public-field holder for a named count and total, keyed by guid.
 */
package unnamed;

import java.util.UUID;

public class TransactionSummary {
    public UUID guid;
    public String name;
    public int count;
    public int total;
}
