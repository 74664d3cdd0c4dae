/*
 * Runs one transaction through TransactionExecutor and, on success, invalidates the ValueCache
 * entry for its table. On a RuntimeException it asks SyncSchemaHelper for an ErrorAction. Throw
 * logs the error and rethrows it. Retry runs the transaction once more and logs and rethrows a
 * second failure. Ignore drops the error. Any other value, including null, throws
 * IllegalArgumentException.
 */
package unnamed;

import java.util.UUID;

public class TransactionRunner {

    private final SyncSchemaHelper errorHandler;

    private final TransactionExecutor executor;

    private final ValueCache valueCache;

    public TransactionRunner(SyncSchemaHelper errorHandler, TransactionExecutor executor, ValueCache valueCache) {
        this.errorHandler = errorHandler;
        this.executor = executor;
        this.valueCache = valueCache;
    }

    public void execute(
            UUID subscriptionId,
            UUID farmGuid,
            Transaction transaction) {

        try {

            executor.execute(transaction);

            // The cache is invalidated only after execute returns, so a failed statement leaves
            // cached values alone.
            valueCache.invalidate(transaction.getTable());

        } catch (RuntimeException ex) {

            ErrorAction action = errorHandler.handleSyncError(ex, subscriptionId, farmGuid, transaction);

            if (action == ErrorAction.Throw) {
                Analytics.logException(ex, "hand");
                throw ex;
            } else if (action == ErrorAction.Retry) {
                try {
                    executor.execute(transaction);
                    valueCache.invalidate(transaction.getTable());
                } catch (RuntimeException e) {
                    Analytics.logException(e, "hand");
                    throw e;
                }
            } else if (action == ErrorAction.Ignore) ; else {
                throw new IllegalArgumentException();
            }
        }

    }

}
