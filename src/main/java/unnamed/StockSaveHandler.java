/*
 * Saves a stock header with its details and removes details the caller dropped, queuing a sync
 * message for each write. The header is saved first: a new one gets a random guid, the session's
 * farm and a creation time; an existing one gets an update time and a date cut to a day. Each
 * detail of the stock is then linked to the header's guid, inserted or updated, and synced. Last,
 * each detail in the request's own list that has a guid is deleted. Messages are queued in this
 * order, header first.
 */
package unnamed;

import android.text.TextUtils;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.UUID;

public class StockSaveHandler extends ExecutorHandler {
    /**
     * Here the queue is a SyncMessageSender, not the SyncMessageSink the other handlers use.
     */
    private final SyncMessageSender changeLog;
    private final Session session;

    public StockSaveHandler(Database database, SyncMessageSender changeLog, Session session) {
        super(database, false);
        this.changeLog = changeLog;
        this.session = session;

    }

    protected StockSaveResult saveStock(StockSaveRequest stockSaveRequest) {
        Stock stock = stockSaveRequest.getStock();

        SyncMessage message;
        // On insert the date is sent as given; only the update branch cuts it to a day.
        if (stock.guid == null) {
            stock.guid = UUID.randomUUID();
            stock.farmGuid = session.getIdentity().getFarmGuid();
            stock.createdDate = new Date();
            executor.insert(stock);

            message = new SyncMessage("Stock", SyncMessage.Operation.Insert, SyncMessage.Priority.Normal);
            message.setValue("STK_GUID", stock.guid);
            message.setValue("STK_FRM_GUID", stock.farmGuid);
            message.setValue("STK_DATE", stock.date);
            message.setValue("STK_CREATED_DATE", stock.createdDate);
            message.setValue("STK_START_OF_DAY", stock.startOfDay);
            message.setValue("STK_WEIGHT", stock.weight);
            message.setValue("STK_NOTES", stock.notes);
        } else {
            stock.updatedDate = new Date();
            stock.date = new DateOnly(stock.date);
            executor.update(stock);

            message = new SyncMessage("Stock", SyncMessage.Operation.Update, SyncMessage.Priority.Normal);
            message.setValue("STK_GUID", stock.guid);
            message.setValue("STK_DATE", stock.date);
            message.setValue("STK_START_OF_DAY", stock.startOfDay);
            message.setValue("STK_WEIGHT", stock.weight);
            message.setValue("STK_NOTES", stock.notes);
            message.setValue("STK_UPDATED_DATE", stock.updatedDate );
        }

        // Queued ahead of the detail messages, and the header guid is set by now so the details
        // can point at it.
        changeLog.enqueue(message);

        for (StockDetail detail : stock.getDetails()) {
            // Taken before the guid is assigned below, since afterwards every detail would look
            // existing.
            boolean isNew = detail.guid == null;

            detail.stockGuid = stock.guid;
            // isEmpty is true for null or "", so either becomes "N/A"; a pallet of "A1" is kept.
            if (TextUtils.isEmpty(detail.pallet)) {
                detail.pallet = "N/A";
            }
            if (isNew) {
                detail.guid = UUID.randomUUID();
            }

            // The product and its linked guid are copied onto the detail on every save, so the
            // stored columns follow the product currently attached.
            detail.productGuid = detail.getProduct().guid;
            detail.productAuditGuid = detail.getProduct().linkedGuid;

            if (isNew) {
                executor.insert(detail);
            } else {
                executor.update(detail);
            }
            message = new SyncMessage("StockDetail", isNew? SyncMessage.Operation.Insert : SyncMessage.Operation.Update, SyncMessage.Priority.Normal);
            message.setValue("SKD_GUID", detail.guid);
            message.setValue("SKD_STK_GUID", stock.guid);
            message.setValue("SKD_PRD_GUID", detail.productGuid);
            message.setValue("SKD_PRA_GUID", detail.productAuditGuid);
            message.setValue("SKD_PALLET", detail.pallet);
            message.setValue("SKD_CRATE_QUANTITY", detail.crateQuantity);
            message.setValue("SKD_CRATE_SIZE", detail.crateSize);
            message.setValue("SKD_QUANTITY", detail.quantity);

            changeLog.enqueue(message);
        }

        // These are the details the caller removed; ones never saved have no guid and are skipped,
        // as there is no row to delete.
        for (StockDetail detail : stockSaveRequest.getDetails()) {
            if (detail.guid != null) {
                executor.delete(detail);
                message = new SyncMessage("StockDetail", SyncMessage.Operation.Delete, SyncMessage.Priority.Normal);
                message.setValue("SKD_GUID", detail.guid);
                changeLog.enqueue(message);
            }
        }

        return new StockSaveResult();
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return saveStock((StockSaveRequest)request);
    }
}
