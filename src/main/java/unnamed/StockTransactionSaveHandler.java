/*
 * Saves a stock transaction header and its details, deletes details the caller dropped, and queues
 * a sync message for each write. A new header gets a random guid, the session's farm, and Out and
 * Complete as defaults for a missing direction or status. An existing header has its stored date
 * read back before it is overwritten. After the writes, a packaging hire request is dispatched
 * with the old and new dates, the guid, contact and summaries. When the request asks for a report,
 * a despatch document request follows and its file becomes the result; otherwise the result holds
 * null.
 */
package unnamed;

import android.text.TextUtils;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.UUID;

public class StockTransactionSaveHandler extends ExecutorHandler {
    private final Session session;
    private final SyncMessageSink changeLog;

    public StockTransactionSaveHandler(Database database, Session session, SyncMessageSink changeLog) {
        super(database, false);

        this.session = session;
        this.changeLog = changeLog;
    }

    /**
     * Writes every detail of the transaction and queues one Insert or Update message per detail;
     * needs the header guid already set, so it runs after the header is saved.
     */
    private void saveDetails(StockTransaction stock) {
        for (StockTransactionDetail detail : stock.getDetails()) {
            // Read before the guid is assigned below, which would make every detail look existing.
            boolean isNew = detail.guid == null;

            detail.productGuid = detail.product.guid;
            detail.productAuditGuid = detail.product.linkedGuid;

            // Links the detail to the header, which matters for new headers whose guid was only
            // generated just before.
            detail.setStockTransactionGuid(stock.getGuid());
            // Null or empty pallets are saved as "N/A".
            if (TextUtils.isEmpty(detail.pallet)) {
                detail.pallet = "N/A";
            }

            if (isNew) {
                detail.setGuid(UUID.randomUUID());
                executor.insert(detail);
            } else {
                executor.update(detail);
            }

            SyncMessage message = new SyncMessage("StockTransactionDetail", isNew? SyncMessage.Operation.Insert : SyncMessage.Operation.Update, SyncMessage.Priority.Normal);
            message.setValue("STD_GUID", detail.guid);
            message.setValue("STD_STN_GUID", detail.stockTransactionGuid);
            message.setValue("STD_PRD_GUID", detail.product.guid);
            message.setValue("STD_PRA_GUID", detail.product.linkedGuid);
            message.setValue("STD_UNIT_VALUE", detail.unitValue);
            message.setValue("STD_UNIT_WEIGHT", detail.unitWeight);
            message.setValue("STD_CODE", detail.code);
            message.setValue("STD_PALLET", detail.pallet == null ? "" : detail.pallet);
            // Null crate values are sent as empty strings instead of null.
            message.setValue("STD_CRATE_QUANTITY", detail.crateQuantity == null ? "" : detail.crateQuantity);
            message.setValue("STD_CRATE_SIZE", detail.crateSize == null ? "" : detail.crateSize);
            message.setValue("STD_QUANTITY", detail.quantity);
            changeLog.enqueue(message);
        }
    }

    protected StockTransactionSaveResult saveStockTransaction(StockTransactionSaveRequest request) {
        StockTransaction stock = request.getTransaction();
        SyncMessage message;

        // Stamped for both insert and update, and sent in both messages.
        stock.updatedDate = new Date();

        DateOnly fromDate, toDate;
        // Both start at the new date; for an update fromDate is replaced below by the stored date.
        fromDate = toDate = stock.date;
        if (stock.guid == null) {
            stock.setGuid(UUID.randomUUID());
            stock.setFarmGuid(session.getIdentity().getFarmGuid());
            // Defaults apply only on insert; an update keeps whatever direction and status the
            // object holds.
            if (stock.direction == null) {
                stock.direction = Direction.Out;
            }

            if (stock.status == null) {
                stock.status = StockStatus.Complete;
            }

            executor.insert(stock);

            message = new SyncMessage("StockTransaction", SyncMessage.Operation.Insert, SyncMessage.Priority.Normal);
            message.setValue("STN_GUID", stock.guid);
            message.setValue("STN_FRM_GUID", stock.farmGuid);
            message.setValue("STN_CON_GUID", stock.contactGuid);
            message.setValue("STN_DATE", stock.date);
            message.setValue("STN_CREATED_DATE", stock.createdDate);
            message.setValue("STN_UPDATED_DATE", stock.updatedDate);
            message.setValue("STN_DIRECTION", stock.direction);
            message.setValue("STN_STATUS", stock.status);
            message.setValue("STN_CURRENCY", stock.currency);
            message.setValue("STN_VALUE", stock.value);
            // On insert, blank reference, notes and signature fields and a null signature date are
            // left out of the message entirely.
            if (!TextUtils.isEmpty(stock.reference)) {
                message.setValue("STN_REFERENCE", stock.reference);
            }
            if (!TextUtils.isEmpty(stock.notes)) {
                message.setValue("STN_NOTES", stock.notes);
            }
            message.setValue("STN_WEIGHT", stock.weight);

            if (!TextUtils.isEmpty(stock.signatureName)) {
                message.setValue("STN_SIGNATURE_NAME", stock.signatureName);
            }
            if (!TextUtils.isEmpty(stock.signatureData)) {
                message.setValue("STN_SIGNATURE", stock.signatureData);
            }
            if (stock.signatureDate != null) {
                message.setValue("STN_SIGNATURE_DATE", stock.signatureDate);
            }
            changeLog.enqueue(message);

        } else {
            // Read before the update overwrites the row: if a saved transaction moves from day D1
            // to day D2, the hire request gets D1 to D2, so fromDate can be later than toDate.
            fromDate = executor.findById(StockTransaction.class, request.getTransaction().guid).date;

            executor.update(stock);

            message = new SyncMessage("StockTransaction", SyncMessage.Operation.Update, SyncMessage.Priority.Normal);
            message.setValue("STN_GUID", stock.guid);
            message.setValue("STN_CON_GUID", stock.contactGuid);
            message.setValue("STN_DATE", stock.date);
            // On update, a null reference or notes is sent as "" and the signature fields are sent
            // even when null, so the message states every one of these columns.
            message.setValue("STN_REFERENCE", stock.reference == null? "" : stock.reference);
            message.setValue("STN_NOTES", stock.notes != null? stock.notes : "");
            message.setValue("STN_WEIGHT", stock.weight);
            message.setValue("STN_CURRENCY", stock.currency);
            message.setValue("STN_VALUE", stock.value);
            message.setValue("STN_UPDATED_DATE", stock.updatedDate );
            message.setValue("STN_STATUS", stock.status);

            message.setValue("STN_SIGNATURE_NAME", stock.signatureName );
            message.setValue("STN_SIGNATURE", stock.signatureData);
            message.setValue("STN_SIGNATURE_DATE", stock.signatureDate);

            changeLog.enqueue(message);
        }
        // Details are saved after the header so their link to the header guid holds for new
        // transactions too.
        saveDetails(stock);
        // A null delete list is allowed and skipped; only details with a guid have a row to
        // delete.
        if (request.getDetails() != null) {
            for (StockTransactionDetail detail : request.getDetails()) {
                if (detail.guid != null) {
                    executor.delete(detail);
                    message = new SyncMessage("StockTransactionDetail", SyncMessage.Operation.Delete, SyncMessage.Priority.Normal);
                    message.setValue("STD_GUID", detail.guid);
                    changeLog.enqueue(message);
                }
            }
        }

        // Dispatched after all writes; its result is not used.
        dispatchRequest(new PackagingHireTransactionsRequest(fromDate, toDate, stock.guid, stock.contactGuid, stock.summaries));

        if (request.getPrintReport()) {
            // The dispatched result is cast, so that request must answer with a
            // GenerateDespatchDocumentResult.
            GenerateDespatchDocumentResult result = (GenerateDespatchDocumentResult)dispatchRequest(new GenerateDespatchDocumentRequest(stock));
            return new StockTransactionSaveResult(result.getFile());
        }
        return new StockTransactionSaveResult(null);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return saveStockTransaction((StockTransactionSaveRequest)request);
    }
}
