/*
 * Creates a customer contact for the session's farm. It clears cached contact values and fills in
 * identity and defaults on the supplied contact. It then inserts the contact locally and queues a
 * Contact insert sync message that mirrors its columns. The request's contact object is changed in
 * place, and the result carries no data.
 */
package unnamed;

import java.util.UUID;

public class ContactHandler extends ExecutorHandler {

    private final Session session;

    private final SyncMessageSink changeLog;

    private final ValueCache cache;

    public ContactHandler(Database executor, Session session, SyncMessageSink changeLog, ValueCache cache) {
        super(executor, false);
        this.session = session;
        this.changeLog = changeLog;
        this.cache = cache;
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return createContact((ContactRequest)request);
    }

    protected ContactResult createContact(ContactRequest request) {

        // Cleared before the insert so cached contact values are not reused after this change.
        cache.invalidate("Contact");

        // The farm row is read only to copy its currency onto the new contact.
        Farm farm = executor.findById(Farm.class, session.getIdentity().getFarmGuid());

        Contact contact = request.getContact();
        // Any GUID, farm, active or customer value already on the contact is overwritten; the
        // supplier flag is kept as supplied.
        contact.setGuid(UUID.randomUUID());
        contact.setFarmGuid(session.getIdentity().getFarmGuid());
        contact.setActive(true);
        contact.setCustomer(true);
        contact.setCurrency(farm.getCurrency());

        executor.insert(contact);

        SyncMessage syncMessage = new SyncMessage("Contact", SyncMessage.Operation.Insert, SyncMessage.Priority.Normal);
        syncMessage.setValue("CON_GUID", contact.guid);
        syncMessage.setValue("CON_FRM_GUID", contact.farmGuid);
        // Reference, name and email are added to the message only when non-null. GUIDs, flags and
        // currency are always sent.
        if (contact.reference != null)
            syncMessage.setValue("CON_REF", contact.reference);
        if (contact.name != null)
            syncMessage.setValue("CON_NAME", contact.name);
        syncMessage.setValue("CON_ACTIVE", contact.active);
        syncMessage.setValue("CON_CURRENCY", contact.currency);
        if (contact.email != null)
            syncMessage.setValue("CON_EMAIL", contact.email);
        syncMessage.setValue("CON_IS_SUPPLIER", contact.isSupplier());
        syncMessage.setValue("CON_IS_CUSTOMER", contact.isCustomer());
        changeLog.enqueue(syncMessage);

        return new ContactResult();
    }
}
