/*
 * A base for handlers that sync picking house totals; it only builds the messages and leaves
 * enqueueing to subclasses. The insert message carries the total's full set of fields plus farm
 * and device guids from the session. The update message carries just the guid, the updated time
 * and the quantity.
 */
package unnamed;

public abstract class PickingHouseTotalWriter<TRequest extends Request, TResponse extends BaseResult> extends ExecutorHandler<TRequest, TResponse> {

    /**
     * Protected, so subclasses can read the device identity too.
     */
    protected final Session session;

    public PickingHouseTotalWriter(Database database, Session session) {
        super(database, false);
        this.session = session;
    }

    protected SyncMessage buildHouseTotalInsert(PickingHouseTotal pickingHouseTotal) {
        SyncMessage message = new SyncMessage("PickingHouseTotal", SyncMessage.Operation.Insert, SyncMessage.Priority.Low);
        message.setValue("PHT_GUID", pickingHouseTotal.getGuid());
        message.setValue("PHT_FRM_GUID", session.getIdentity().getFarmGuid());
        message.setValue("PHT_DEV_GUID", session.getIdentity().getDeviceGuid());
        message.setValue("PHT_DATE", pickingHouseTotal.getDate());
        // Dates are set as the Date objects themselves; no DateUtils ISO formatting is applied
        // here, unlike in PickingRecordWriter.
        message.setValue("PHT_CREATED_TIME", pickingHouseTotal.getCreatedTime());
        message.setValue("PHT_HSE_GUID", pickingHouseTotal.getHouseGuid());
        message.setValue("PHT_PRD_GUID", pickingHouseTotal.getProductGuid());
        message.setValue("PHT_QUANTITY", pickingHouseTotal.getQuantity());
        return message;
    }

    protected SyncMessage buildHouseTotalUpdate(PickingHouseTotal pickingHouseTotal) {
        SyncMessage message = new SyncMessage("PickingHouseTotal", SyncMessage.Operation.Update, SyncMessage.Priority.Low);
        message.setValue("PHT_GUID", pickingHouseTotal.getGuid());
        // The total must already hold its new updated time and quantity before this is built.
        message.setValue("PHT_UPDATED_TIME", pickingHouseTotal.getUpdatedTime());
        message.setValue("PHT_QUANTITY", pickingHouseTotal.getQuantity());
        return message;
    }

}
