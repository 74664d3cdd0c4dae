/*
 * Parameterless request routed to LastStocksHandler for recent stock counts.
 */
package unnamed;

@HandledBy(handler = LastStocksHandler.class)
public class LastStocksRequest extends Request {

    public LastStocksRequest() {
    }
}
