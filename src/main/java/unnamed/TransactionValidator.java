/*
 * Checks a Transaction before it is queued, in a fixed order, and throws IllegalArgumentException
 * at the first rule it breaks.
 */
package unnamed;

import android.text.TextUtils;

public class TransactionValidator {

    public static void validate(Transaction transaction) {

        if (transaction == null) {
            throw new IllegalArgumentException("transaction");
        }

        // The allowed priorities 1 to 3 match the three per-priority clauses that OutboundQueueDao
        // queries.
        if ((transaction.getPriority() < 1) || (transaction.getPriority() > 3)) {
            throw new IllegalArgumentException("Transaction Priority should be in range 1-3");
        }

        if ((transaction.getTable() == null) || (transaction.getTable().length() == 0)) {
            throw new IllegalArgumentException("Transaction Table must be specified.");
        }

        if ((transaction.getFieldNames() == null) || (transaction.getFieldNames().size() == 0)) {
            throw new IllegalArgumentException("Transaction Field Names must be specified.");
        }

        if ((transaction.getValues() == null) || (transaction.getValues().size() == 0)) {
            throw new IllegalArgumentException("Transaction Field Values must be specified.");
        }

        // Names and values are parallel lists, matched by index.
        if (transaction.getFieldNames().size() != transaction.getValues().size()) {
            throw new IllegalArgumentException("The number of Names and Values in the transaction do not match");
        }

        // contains is case-sensitive, so "insert" is rejected here even though SqlBuilder compares
        // ignoring case. A null type also fails here, before the equals calls below.
        if (!Transaction.TransactionType.getTypes().contains(transaction.getType())) {
            throw new IllegalArgumentException("Invalid Transaction Type "+ transaction.getType() + ", valid types are " + TextUtils.join(", ", Transaction.TransactionType.getTypes()));
        }

        // A DELETE carries only its key field.
        if (transaction.getType().equals(Transaction.TransactionType.DELETE) && (transaction.getFieldNames().size()>1)) {
            throw new IllegalArgumentException(transaction.getType() +" transactions can only specify one field.");
        }

        // An UPDATE needs the key plus at least one column to set.
        if (transaction.getType().equals(Transaction.TransactionType.UPDATE) && (transaction.getFieldNames().size()<2)) {
            throw new IllegalArgumentException(transaction.getType() + " transactions must have at least 2 fields specified");
        }

    }

}
