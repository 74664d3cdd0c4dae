/*
 * Carries the picking house total whose quantity the annotated handler writes and syncs.
 */
package unnamed;

@HandledBy(handler = PickingHouseTotalUpdateHandler.class)
public class PickingHouseTotalUpdateRequest extends Request {
    private final PickingHouseTotal houseTotal;

    public PickingHouseTotalUpdateRequest(PickingHouseTotal houseTotal) {
        // Rejected here, so getHouseTotal never returns null.
        if (houseTotal == null){
            throw new IllegalArgumentException("housetotal");
        }
        this.houseTotal = houseTotal;
    }

    public PickingHouseTotal getHouseTotal(){
        return houseTotal;
    }

}
