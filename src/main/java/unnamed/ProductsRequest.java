/*
 * Immutable request routed to ProductsHandler. It carries two optional filter flags as Boolean, so
 * each one can be true, false or null.
 */
package unnamed;

/**
 * Asks for the cached product list. A null flag means no filter on it.
 */
@HandledBy(handler = ProductsHandler.class)
public class ProductsRequest extends Request {

    private final Boolean activeOnly;
    private final Boolean pickedOnly;

    public ProductsRequest(Boolean activeOnly, Boolean pickedOnly) {
        this.activeOnly = activeOnly;
        this.pickedOnly = pickedOnly;
    }

    public Boolean getActiveOnly() {
        return activeOnly;
    }

    public Boolean getPickedOnly() {
        return pickedOnly;
    }
}
