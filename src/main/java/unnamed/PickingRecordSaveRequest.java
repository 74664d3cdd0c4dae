/*
 * Wraps the picking record to save. The handler changes this same object by setting its created
 * time.
 */
package unnamed;

@HandledBy(handler = PickingRecordSaveHandler.class)
public class PickingRecordSaveRequest extends Request {

    private final PickingRecord pickingRecord;

    public PickingRecordSaveRequest(PickingRecord pickingRecord) {
        this.pickingRecord = pickingRecord;
    }

    public PickingRecord getPickingRecord() {
        return pickingRecord;
    }
}
