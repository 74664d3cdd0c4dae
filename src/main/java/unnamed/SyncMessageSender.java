/*
 * Converts a SyncMessage into a Transaction and queues it through SyncService for the next push.
 * Each transaction gets a fresh random GUID, an upper-case operation name, a priority number, and
 * parallel lists of column names and string values rendered with the database's converters.
 */
package unnamed;

import java.util.Map;
import java.util.UUID;
import java.util.Vector;

public class SyncMessageSender implements SyncMessageSink {

    private final Database database;
    private final SyncService syncService;

    public SyncMessageSender(SyncService syncService, Database database) {
        this.database = database;
        this.syncService = syncService;
    }

    private String operationName(SyncMessage.Operation operation) {
        if (operation == SyncMessage.Operation.Insert)
            return "INSERT";
        if (operation == SyncMessage.Operation.Update)
            return "UPDATE";
        // Any operation other than Insert or Update, including null, becomes DELETE.
        return "DELETE";
    }

    private String formatValue(Object value) {
        try {
            return DbValueMapper.toDbString(value, database.getConverters());
        } catch (Exception ex) {
            // A conversion error is rethrown as SyncException, with the value in the message.
            throw new SyncException(String.format("Problem when converting value to string. (%1$s)", value), ex);
        }
    }

    @Override
    public void enqueue(SyncMessage message) {
        String transId = UUID.randomUUID().toString();
        Transaction trans = new Transaction();
        trans.setGuid(transId);
        trans.setType(operationName(message.getOperation()));
        trans.setTable(message.getTableName());
        // Low gives 3, High gives 1 and anything else gives 2; the number selects which cursor
        // counter the row advances.
        trans.setPriority(message.getPriority() == SyncMessage.Priority.Low ? 3 : message.getPriority() == SyncMessage.Priority.High ? 1 : 2);
        trans.setFieldNames(new Vector<String>());
        trans.setValues(new Vector<String>());
        // Names and values are appended in the same pass, so index i of each list belongs to the
        // same column.
        for (Map.Entry<String, Object> values : message.getValues().entrySet()) {
            trans.getFieldNames().add(values.getKey());
            trans.getValues().add(formatValue(values.getValue()));
        }

        syncService.enqueue(trans);
    }
}
