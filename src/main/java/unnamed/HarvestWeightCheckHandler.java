/*
 * Saves one harvest weight check and queues a sync message describing it. The request's record has
 * its date cut to a day and its farm set from the session. It is inserted under a new random guid
 * when it has none, or updated otherwise. The message carries the same nine columns either way and
 * differs only in its Insert or Update operation.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.UUID;

public class HarvestWeightCheckHandler extends ExecutorHandler {

    private SyncMessageSink changeLog;
    private Session session;

    public HarvestWeightCheckHandler(Database database, SyncMessageSink changeLog, Session session) {
        super(database, false);
        this.changeLog = changeLog;
        this.session = session;
    }

    protected HarvestWeightCheckResult saveWeightCheck(HarvestWeightCheckRequest request){
        HarvestWeight weightCheck = request.data;
        //remove time from date if present
        weightCheck.date = new DateOnly(weightCheck.date);
        // The farm is overwritten from the session on every save, updates included.
        weightCheck.farmGuid = session.getIdentity().getFarmGuid();

        // Starts as Update and is replaced only in the insert branch.
        SyncMessage message = new SyncMessage("HarvestWeightCheck", SyncMessage.Operation.Update);
        if (weightCheck.guid == null) {
            weightCheck.guid = UUID.randomUUID();
            executor.insert(weightCheck);
            message = new SyncMessage("HarvestWeightCheck", SyncMessage.Operation.Insert);
        } else {
            executor.update(weightCheck);
        }
        // Filled after the branch so that a newly inserted record sends its fresh guid.
        message.setValue("HWC_GUID", weightCheck.guid);
        message.setValue("HWC_FRM_GUID", weightCheck.farmGuid);
        message.setValue("HWC_HSE_GUID", weightCheck.houseGuid);
        message.setValue("HWC_PKR_GUID", weightCheck.pickerGuid);
        message.setValue("HWC_DATE", weightCheck.date);
        message.setValue("HWC_PRD_GUID", weightCheck.productGuid);
        message.setValue("HWC_PRA_GUID", weightCheck.rateGuid);
        message.setValue("HWC_WEIGHT", weightCheck.weight);
        message.setValue("HWC_TARGET_WEIGHT", weightCheck.targetWeight);
        changeLog.enqueue(message);
        return new HarvestWeightCheckResult();
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return saveWeightCheck((HarvestWeightCheckRequest)request);
    }
}
