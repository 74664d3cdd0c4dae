/*
 * Saves the picking areas marked as modified and queues one sync message per area written. A
 * modified area without a guid is inserted under a new random guid, with an Insert message
 * carrying its house, packer, date and area. One that has a guid is updated, with an Update
 * message carrying only its guid and area. Unmodified areas are left alone.
 */
package unnamed;

public class SavePickingAreasHandler extends ExecutorHandler {

    private final SyncMessageSink changeLog;

    public SavePickingAreasHandler(Database database, SyncMessageSink changeLog) {
        super(database, false);

        this.changeLog = changeLog;
    }

    protected SavePickingAreasResult savePickingAreas(SavePickingAreasRequest request) {
        for (PickingArea pickingArea : request.getPickingAreas()) {
            if (pickingArea.isModified()) {
                // Cleared before the skip below, so a skipped new area also loses its modified
                // flag.
                pickingArea.clearModified();
                SyncMessage message;
                if (pickingArea.getGuid() == null) {
                    // A new area whose value is not above zero is skipped: no insert, no message
                    // and no guid, so a later positive value is still inserted.
                    if (!(pickingArea.getArea() > 0)) { //Ignore empty values
                        continue;
                    }

                    // Example: a new area of 2.5 gets a guid, is inserted and sends guid, house,
                    // packer, date and 2.5; a new area of 0 sends nothing.
                    pickingArea.setGuid(java.util.UUID.randomUUID());
                    executor.insert(pickingArea);
                    message = new SyncMessage("PickingArea", SyncMessage.Operation.Insert);
                    message.setValue("PAR_GUID", pickingArea.getGuid());
                    message.setValue("PAR_HSE_GUID", pickingArea.getHouseGuid());
                    message.setValue("PAR_PKR_GUID", pickingArea.getPackerGuid());
                    message.setValue("PAR_DATE", pickingArea.getDate());
                } else {
                    executor.update(pickingArea);
                    message = new SyncMessage("PickingArea", SyncMessage.Operation.Update);
                    message.setValue("PAR_GUID", pickingArea.getGuid());
                }

                message.setValue("PAR_AREA", pickingArea.getArea());

                changeLog.enqueue(message);
            }
        }
        return new SavePickingAreasResult();
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return savePickingAreas((SavePickingAreasRequest) request);
    }
}
