/*
 * A base for handlers that write picking records; it builds their sync messages. Inserts carry the
 * record's full set of fields plus farm and device guids from the session. Updates carry only the
 * guid, the quantity and the updated time. Created and updated times are sent as ISO date-time
 * strings through DateUtils.
 */
package unnamed;

public abstract class PickingRecordWriter<TRequest extends Request, TResponse extends BaseResult> extends ExecutorHandler<TRequest, TResponse> {

    private final Session session;

    /**
     * synchronous is passed unchanged to ExecutorHandler, so each subclass chooses its own mode.
     */
    public PickingRecordWriter(Database database, boolean synchronous, Session session) {
        super(database, synchronous);
        this.session = session;
    }

    /**
     * The row must already hold its new quantity and updated time; only those changed fields are
     * sent.
     */
    protected SyncMessage buildRecordUpdate(PickingRecord dbRow) {
        SyncMessage message = new SyncMessage("PickingRecord", SyncMessage.Operation.Update, SyncMessage.Priority.Low);
        message.setValue("PRE_GUID", dbRow.getGuid());
        message.setValue("PRE_QUANTITY", dbRow.getQuantity());
        message.setValue("PRE_UPDATED_TIME", DateUtils.formatIsoDateTime(dbRow.getUpdatedTime()));
        return message;
    }

    protected SyncMessage buildRecordInsert(PickingRecord dbRow) {
        SyncMessage message = new SyncMessage("PickingRecord", SyncMessage.Operation.Insert, SyncMessage.Priority.Low);
        message.setValue("PRE_GUID", dbRow.getGuid());
        message.setValue("PRE_FRM_GUID", session.getIdentity().getFarmGuid());
        message.setValue("PRE_DEV_GUID", session.getIdentity().getDeviceGuid());
        message.setValue("PRE_HSE_GUID", dbRow.getHouseGuid());
        message.setValue("PRE_PKR_GUID", dbRow.getPickerGuid());
        message.setValue("PRE_PRD_GUID", dbRow.getProductGuid());
        message.setValue("PRE_DATE", dbRow.getDate());
        message.setValue("PRE_CREATED_TIME", DateUtils.formatIsoDateTime(dbRow.getCreatedTime()));
        message.setValue("PRE_QUANTITY", dbRow.getQuantity());
        return message;
    }

}
