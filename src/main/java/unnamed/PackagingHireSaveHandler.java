/*
 * Replaces the packaging hire lines of one stock transaction and keeps the per-day hire figures in
 * step with them. savePackagingHire first calls deleteTransactions, which backs each old line out
 * of its hire row, sends the changed figures as a PackagingHireBalanceRequest and deletes the
 * line. It then inserts one line for each nonzero total and each nonzero count. Each insert goes
 * through updateBalance, which reads the day's figures, adds the quantity, writes the figures back
 * and takes the returned hire guid. Every delete and insert is also queued on changeLog.
 */
package unnamed;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Rebuilds the packaging hire stock transactions of one stock transaction and keeps the hire
 * balances in step.
 */
public class PackagingHireSaveHandler extends ExecutorHandler {
    /**
     * Receives one SyncMessage per line that is deleted or inserted, and each message is enqueued
     * after the matching database change.
     */
    private final SyncMessageSender changeLog;

    public PackagingHireSaveHandler(Database database, SyncMessageSender changeLog) {
        super(database, false);
        this.changeLog = changeLog;
    }

    /**
     * Reverses each existing transaction's effect on its hire row before deleting it. Example:
     * opening 10, in 5, out 3 gives closing 12. Removing that out of 3 sets out to 0 and closing
     * to 15.
     */
    private void deleteTransactions(UUID stockTransactionGuid) {
        // This query returns every line linked to the stock transaction through PHT_STN_GUID. An
        // empty list makes the method do nothing.
        List<PackagingHireStockTransaction> items = executor.query(PackagingHireStockTransaction.class, "SELECT *  FROM PackagingHireStockTransaction where PHT_STN_GUID=?", stockTransactionGuid);
        for (PackagingHireStockTransaction transaction : items) {
            PackagingHire hire = executor.findById(PackagingHire.class, transaction.hireGuid);
            // Direction "I", in any case, counts as in. Every other value counts as out.
            if ("I".equalsIgnoreCase(transaction.direction)) {
                hire.quantityIn -= transaction.quantity;
            } else {
                hire.quantityOut -= transaction.quantity;
            }

            // Closing is recomputed from the adjusted figures rather than shifted by the quantity,
            // so it always equals opening + in - out.
            hire.closingBalance = hire.openingBalance + hire.quantityIn - hire.quantityOut;
            // The reduced figures are passed on through a balance request. This method makes no
            // executor.update call on hire itself.
            dispatchRequest(new PackagingHireBalanceRequest(hire.contactGuid, hire.packagingGuid, hire.date, hire.openingBalance, hire.quantityIn, hire.quantityOut, hire.closingBalance));

            // The line is deleted only after its quantity has been backed out. If the balance
            // request throws, the delete is never reached.
            executor.delete(transaction);
            SyncMessage message = new SyncMessage("PackagingHireStockTransaction", SyncMessage.Operation.Delete);
            message.setValue("PHT_GUID", transaction.guid);

            changeLog.enqueue(message);
        }
    }

    /**
     * Adds the transaction to the balance for that contact, packaging and date, then stores the
     * balance row's guid on the transaction.
     */
    private void updateBalance(UUID contactGuid, Date date, PackagingHireStockTransaction transaction, UUID packagingGuid) {
        PackagingHireOnDateResult summary = (PackagingHireOnDateResult) dispatchRequest(new PackagingHireOnDateRequest(contactGuid, packagingGuid, date));

        // The figures start from the day's current values, so the new quantity is added on top of
        // any other lines already booked that day. For example, opening 10, in 5, out 3 plus a new
        // out of 4 gives out 7 and closing 8.
        int opening = summary.getOpeningBalance(),
                qIn = summary.getQuantityIn(),
                qOut = summary.getQuantityOut();
        Integer closing = summary.getClosingBalance();

        if ("I".equalsIgnoreCase(transaction.direction)) {
            qIn += transaction.quantity;
        } else {
            qOut += transaction.quantity;
            // Any direction other than "I" is stored as "O".
            transaction.direction = "O";

        }

        closing = opening + qIn - qOut;
        // The cast expects the balance handler to answer with a PackagingHireResponse, and any
        // other result type throws ClassCastException.
        transaction.hireGuid = ((PackagingHireResponse) dispatchRequest(new PackagingHireBalanceRequest(contactGuid, packagingGuid, date, opening, qIn, qOut, closing))).getGuid();
    }

    private void insertTransaction(UUID contactGuid, Date date, UUID transactionGuid, int quantity, String direction, UUID packagingGuid) {
        PackagingHireStockTransaction transaction;
        SyncMessage message;
        transaction = new PackagingHireStockTransaction();
        // Every line gets a fresh random guid, so rebuilt lines never reuse the guids of the
        // deleted ones.
        transaction.guid = UUID.randomUUID();
        transaction.stockGuid = transactionGuid;
        transaction.quantity = quantity;
        transaction.direction = direction;
        // Must run before the insert, because it sets hireGuid, which is saved and sent.
        updateBalance(contactGuid, date, transaction, packagingGuid);
        executor.insert(transaction);

        // The message mirrors the stored row column by column. This includes the direction as
        // updateBalance left it, which is "O" for anything other than "I".
        message = new SyncMessage("PackagingHireStockTransaction", SyncMessage.Operation.Insert);
        message.setValue("PHT_GUID", transaction.guid);
        message.setValue("PHT_STN_GUID", transaction.stockGuid);
        message.setValue("PHT_DIRECTION", transaction.direction);
        message.setValue("PHT_PAH_GUID", transaction.hireGuid);
        message.setValue("PHT_QUANTITY", transaction.quantity);
        changeLog.enqueue(message);
    }

    /**
     * Clearing first means saving the same transaction twice does not count the quantities twice.
     */
    protected PackagingHireTransactionsResult savePackagingHire(PackagingHireTransactionsRequest request) {
        // This step runs even when items is null. A request without items therefore just reverses
        // and removes the transaction's existing lines.
        deleteTransactions(request.getTransactionGuid());

        if (request.getItems() != null) {
            for (TransactionSummary summary : request.getItems()) {
                // total is booked as out and count as in. A zero value adds no transaction.
                if (summary.total != 0) {
                    // Both lines use toDate as the date and the summary's guid as the packaging
                    // guid. For example, total 4 and count 2 book out 4 and in 2, which changes
                    // that day's closing balance by -2.
                    insertTransaction(request.getContactGuid(), request.getToDate(), request.getTransactionGuid(), summary.total, "O", summary.guid);
                }

                if (summary.count != 0) {
                    insertTransaction(request.getContactGuid(), request.getToDate(), request.getTransactionGuid(), summary.count, "I", summary.guid);
                }
            }
        }

        return new PackagingHireTransactionsResult();
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return savePackagingHire((PackagingHireTransactionsRequest) request);
    }
}
