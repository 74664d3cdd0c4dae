/*
 * Holds the stock to delete; StockDeleteHandler uses only its GUID.
 */
package unnamed;

@HandledBy(handler = StockDeleteHandler.class)
public class StockDeleteRequest extends Request {

    private final Stock stock;

    public StockDeleteRequest(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return this.stock;
    }
}
