/*
 * Carries the picking areas for the annotated handler to save.
 */
package unnamed;

import java.util.List;

@HandledBy(handler = SavePickingAreasHandler.class)
public class SavePickingAreasRequest extends Request {
    /**
     * Kept as passed, so the handler's guid and flag changes land on the caller's objects.
     */
    private List<PickingArea> pickingAreas;

    public SavePickingAreasRequest(List<PickingArea> pickingAreas) {
        this.pickingAreas = pickingAreas;
    }

    public List<PickingArea> getPickingAreas() {
        return pickingAreas;
    }
}
