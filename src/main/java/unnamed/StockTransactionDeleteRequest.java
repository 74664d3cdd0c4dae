package unnamed;

import java.util.UUID;

/**
 * Carries the guid of the stock transaction to delete.
 */
@RequestHandler(value = StockTransactionDeleteHandler.class)
public class StockTransactionDeleteRequest extends Request {

    private UUID guid;

    public StockTransactionDeleteRequest(UUID guid) {
        this.guid = guid;
    }

    public UUID getGuid() {
        return this.guid;
    }
}
