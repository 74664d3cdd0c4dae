/*
 * Deletes a stock transaction and its detail rows by GUID with raw SQL. It then queues delete sync
 * messages for both tables. Only the GUID is needed, not a loaded transaction.
 */
package unnamed;

public class StockTransactionDeleteHandler extends ExecutorHandler {

    private final SyncMessageSender changeLog;

    public StockTransactionDeleteHandler(Database executor, SyncMessageSender changeLog) {
        super(executor, false);
        this.changeLog = changeLog;
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return deleteTransaction((StockTransactionDeleteRequest)request);
    }

    protected StockTransactionDeleteResult deleteTransaction(StockTransactionDeleteRequest request) {

        // Details go first, then the parent transaction, and the queued messages follow the same
        // order.
        executor.execSql("DELETE FROM StockTransactionDetail WHERE STD_STN_GUID=?", request.getGuid());
        executor.execSql("DELETE FROM StockTransaction WHERE STN_GUID=?", request.getGuid());

        // A single detail message keyed on the parent GUID stands for every detail row of that
        // transaction.
        SyncMessage dMessage = new SyncMessage("StockTransactionDetail", SyncMessage.Operation.Delete, SyncMessage.Priority.Normal);
        dMessage.setValue("STD_STN_GUID", request.getGuid());
        changeLog.enqueue(dMessage);

        SyncMessage message = new SyncMessage("StockTransaction", SyncMessage.Operation.Delete, SyncMessage.Priority.Normal);
        message.setValue("STN_GUID", request.getGuid());
        changeLog.enqueue(message);

        return null;
    }
}
