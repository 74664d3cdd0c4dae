/*
 * Loads stock transactions of one direction, either the latest fifty or those in a date range.
 * They are sorted newest first, with creation date breaking ties, and each gets its signer from
 * the contact list.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class StockTransactionHandler extends ExecutorHandler {

    public StockTransactionHandler(Database database) {
        super(database, true);
    }

    protected StockTransactionResult queryTransactions(StockTransactionRequest request) {
        // Fetches the contact list once per request and indexes it by GUID, so each row's signer
        // lookup is a map hit rather than a query.
        List<Contact> contacts = ((ContactListResult) dispatchRequest(new ContactListRequest(false))).getContacts();
        final HashMap<UUID, Contact> contactsByGuid = new HashMap<>();
        for (Contact c : contacts) {
            contactsByGuid.put(c.getGuid(), c);
        }

        RowCallback<StockTransaction> callback = new RowCallback<StockTransaction>() {

            @Override
            public void onRow(StockTransaction entity) {
                // Rows without a contact GUID are left untouched; a GUID missing from the map sets
                // the signer to null.
                if (entity.contactGuid != null) {
                    entity.setSigner(contactsByGuid.get(entity.contactGuid));
                }
            }
        };

        List<StockTransaction> transactions;
        if (request.getLatestOnly()) {
            transactions = executor.query(StockTransaction.class, "SELECT * FROM StockTransaction WHERE STN_DIRECTION=? ORDER BY STN_DATE DESC, STN_CREATED_DATE DESC LIMIT 50", callback, request.getDirection());
        } else {
            transactions = executor.query(StockTransaction.class, "SELECT * FROM StockTransaction WHERE STN_DATE BETWEEN ? AND ? AND STN_DIRECTION=? ORDER BY STN_DATE DESC, STN_CREATED_DATE DESC ", callback, request.getFromDate(), request.getToDate(), request.getDirection());
        }

        return new StockTransactionResult(transactions);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return queryTransactions((StockTransactionRequest) request);
    }
}
