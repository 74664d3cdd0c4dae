/*
 * Carries the picking record whose quantity the handler named in the annotation writes and syncs.
 */
package unnamed;

@HandledBy(handler = PickedQuantityUpdateHandler.class)
public class PickedQuantityUpdateRequest extends Request {
    /**
     * Only its guid and quantity are used by the handler.
     */
    private final PickingRecord picking;

    public PickedQuantityUpdateRequest(PickingRecord picking) {
        this.picking = picking;
    }

    public PickingRecord getPicking(){
        return picking;
    }


}
