/*
 * Stores a value under a setting key, updating the stored setting when the key exists and
 * inserting a new one otherwise, then queues one sync message. An update sends the setting's guid
 * and new value. An insert sends the new guid, the session's farm, the key and the value.
 */
package unnamed;

import java.util.List;
import java.util.UUID;

public class SettingSaveHandler extends ExecutorHandler {

    private final SyncMessageSink changeLog;
    private final Session session;

    public SettingSaveHandler(Database database, SyncMessageSink changeLog, Session session) {
        super(database, false);
        this.changeLog = changeLog;
        this.session = session;

    }

    protected SettingSaveResult saveSetting(SetSettingRequest request) {

        // When several rows share the key, only the first returned is updated.
        List<Setting> settings = executor.query(Setting.class, "SELECT * FROM Setting where SET_KEY=?", request.getKey());

        SyncMessage message;
        Object key;
        Setting setting;
        String column;


        if (settings.size() > 0) {
            setting = settings.get(0);
            setting.value = request.getValue();
            executor.update(setting);

            // An existing setting keeps its farm; only the value changes.
            message = new SyncMessage("Setting", SyncMessage.Operation.Update, SyncMessage.Priority.Normal);
            column = "SET_GUID";
            key = setting.guid;
        } else {
            setting = new Setting();
            setting.guid = UUID.randomUUID();
            setting.farmGuid = session.getIdentity().getFarmGuid();
            setting.key = request.getKey();
            setting.value = request.getValue();
            executor.insert(setting);

            message = new SyncMessage("Setting", SyncMessage.Operation.Insert, SyncMessage.Priority.Normal);

            message.setValue("SET_GUID", setting.guid);
            message.setValue("SET_FRM_GUID", setting.farmGuid);
            column = "SET_KEY";
            key = setting.key;
        }

        // column and key pick the identifying column: SET_GUID for an update, SET_KEY for an
        // insert, which already sent SET_GUID above.
        message.setValue(column, key);
        message.setValue("SET_VALUE", setting.value);

        changeLog.enqueue(message);

        return new SettingSaveResult();
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return saveSetting((SetSettingRequest) request);
    }
}
