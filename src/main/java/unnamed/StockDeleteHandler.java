/*
 * Deletes a stock row and its detail rows from the local database by the stock's GUID. It then
 * queues delete messages for both tables so the deletion is synced. The result carries no data.
 */
package unnamed;

public class StockDeleteHandler extends ExecutorHandler {

    private final SyncMessageSender changeLog;

    public StockDeleteHandler(Database executor, SyncMessageSender changeLog) {
        super(executor, false);
        this.changeLog = changeLog;
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return deleteStock((StockDeleteRequest)request);
    }

    protected StockDeleteResult deleteStock(StockDeleteRequest request) {

        // Detail rows go before the parent stock row, and the sync messages are queued in the same
        // order.
        executor.execSql("DELETE FROM StockDetail WHERE SKD_STK_GUID=?", request.getStock().guid);
        executor.execSql("DELETE FROM Stock WHERE STK_GUID=?", request.getStock().guid);

        // The detail delete is keyed by the parent GUID, so one message covers every detail of
        // that stock.
        SyncMessage dMessage = new SyncMessage("StockDetail", SyncMessage.Operation.Delete, SyncMessage.Priority.Normal);
        dMessage.setValue("SKD_STK_GUID", request.getStock().guid);
        changeLog.enqueue(dMessage);

        SyncMessage message = new SyncMessage("Stock", SyncMessage.Operation.Delete, SyncMessage.Priority.Normal);
        message.setValue("STK_GUID", request.getStock().guid);
        changeLog.enqueue(message);

        return new StockDeleteResult();
    }
}
