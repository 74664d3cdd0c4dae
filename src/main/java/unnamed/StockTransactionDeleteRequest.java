/*
 * Carries only the GUID of the stock transaction to delete, set once in the constructor.
 */
package unnamed;

import java.util.UUID;

@HandledBy(handler = StockTransactionDeleteHandler.class)
public class StockTransactionDeleteRequest extends Request {

    private UUID guid;

    public StockTransactionDeleteRequest(UUID guid) {
        this.guid = guid;
    }

    public UUID getGuid() {
        return this.guid;
    }
}
