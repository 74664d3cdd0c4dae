/*
 * Records packaging hire balances. handleRequest casts the request and passes it to
 * recordPackagingHire. That finds the hire for the contact, packaging and date, then updates it or
 * creates it. Every local write is paired with a SyncMessage queued on changeLog. reconcileHires
 * then carries the new closing balance into later hires in date order, stopping at the first hire
 * that already opens with it.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.List;
import java.util.UUID;

/**
 * Records packaging hire balances per contact, packaging and date, then carries a changed closing
 * balance forward to later dates.
 */
public class PackagingHireBalanceHandler extends ExecutorHandler {

    /**
     * Every insert or update below also queues a message here.
     */
    private final SyncMessageSender changeLog;
    private final Session session;

    public PackagingHireBalanceHandler(Database database, SyncMessageSender changeLog, Session session) {
        super(database, false);
        this.changeLog = changeLog;
        this.session = session;
    }

    /**
     * Gives the hire a new random guid and the session's farm, and queues its insert. The caller
     * inserts the row.
     */
    private PackagingHire createHire(PackagingHireBalanceRequest request, DateOnly date) {
        PackagingHire hire = new PackagingHire();
        // Each new hire gets a fresh guid, which is returned in the response.
        hire.guid = UUID.randomUUID();
        hire.packagingGuid = request.getPackagingGuid();
        hire.contactGuid = request.getContactGuid();
        // Needs a session identity, so this runs only after sign-in.
        hire.farmGuid = session.getIdentity().getFarmGuid();
        hire.date = date;
        hire.openingBalance = request.getOpeningBalance();
        hire.closingBalance = request.getClosingBalance();
        hire.quantityIn = request.getQuantityIn();
        hire.quantityOut = request.getQuantityOut();

        // Insert messages carry every column. Update messages carry only the guid and the changed
        // figures.
        SyncMessage message = new SyncMessage("PackagingHire", SyncMessage.Operation.Insert);

        message.setValue("PAH_GUID", hire.guid);
        message.setValue("PAH_FRM_GUID", hire.farmGuid);
        message.setValue("PAH_CON_GUID", hire.contactGuid);
        message.setValue("PAH_PAK_GUID", hire.packagingGuid);
        message.setValue("PAH_DATE", date);
        message.setValue("PAH_BALANCE_OPENING", hire.openingBalance);
        message.setValue("PAH_QUANTITY_IN", hire.quantityIn);
        message.setValue("PAH_QUANTITY_OUT", hire.quantityOut);
        message.setValue("PAH_BALANCE_CLOSING", hire.closingBalance);
        changeLog.enqueue(message);
        return hire;
    }


    /**
     * All four figures are taken from the request as given, with nothing recalculated.
     */
    private void updateHireBalance(PackagingHire hire, int openingBalance, int closingBalance, int quantityIn, int quantityOut) {
        hire.openingBalance = openingBalance;
        hire.closingBalance = closingBalance;
        hire.quantityIn = quantityIn;
        hire.quantityOut = quantityOut;

        SyncMessage message = new SyncMessage("PackagingHire", SyncMessage.Operation.Update);

        message.setValue("PAH_GUID", hire.guid);
        message.setValue("PAH_BALANCE_OPENING", hire.openingBalance);
        message.setValue("PAH_QUANTITY_IN", hire.quantityIn);
        message.setValue("PAH_QUANTITY_OUT", hire.quantityOut);
        message.setValue("PAH_BALANCE_CLOSING", hire.closingBalance);
        changeLog.enqueue(message);
    }

    // Carries the closing balance forward to later hires until one already opens with it
    private void reconcileHires(PackagingHireBalanceRequest request, DateOnly date, int newQty) {
        int closingBalance = newQty;
        // Only strictly later dates, oldest first, so each closing balance feeds the next hire's
        // opening.
        List<PackagingHire> hires = executor.query(PackagingHire.class,
                "SELECT * FROM PackagingHire where PAH_CON_GUID=? AND PAH_PAK_GUID=? AND PAH_DATE > ? ORDER BY PAH_DATE asc",
                request.getContactGuid(),
                request.getPackagingGuid(),
                date);

        // Later hires are walked in date order, strictly after the saved date.
        for (PackagingHire hire : hires) {

            // Once a hire already opens with the carried balance, it and every hire after it are
            // left as they are.
            if (closingBalance == hire.openingBalance) {
                // For example, carrying 55 into a hire that already opens at 55 stops here. That
                // hire and every later one stay unchanged.
                break;
            }

            hire.openingBalance = closingBalance;
            // For example, carrying 50 into a hire with 10 in and 5 out gives opening 50 and
            // closing 55. Then 55 is carried on.
            closingBalance = hire.openingBalance + hire.quantityIn - hire.quantityOut;
            hire.closingBalance = closingBalance;

            SyncMessage message = new SyncMessage("PackagingHire", SyncMessage.Operation.Update);
            message.setValue("PAH_GUID", hire.guid);
            message.setValue("PAH_BALANCE_OPENING", hire.openingBalance);
            message.setValue("PAH_BALANCE_CLOSING", hire.closingBalance);
            changeLog.enqueue(message);

            // update hire in db
            executor.update(hire);
        }
    }


    /**
     * Updates the hire for this date if one exists, otherwise creates it. Later dates are then
     * reconciled from its closing balance.
     */
    protected PackagingHireResponse recordPackagingHire(PackagingHireBalanceRequest request) {
        DateOnly date = new DateOnly(request.getDate());

        PackagingHire hire;
        // Only the first row matching contact, packaging and date is used.
        List<PackagingHire> existing = executor.query(PackagingHire.class,
                "SELECT * FROM PackagingHire where PAH_CON_GUID like ? AND PAH_PAK_GUID like ? AND PAH_DATE like ?  LIMIT 1",
                request.getContactGuid(),
                request.getPackagingGuid(),
                date);

        // With no match, the else branch creates the hire.
        if (existing.size() > 0) {
            hire = existing.get(0);
            updateHireBalance(hire, request.getOpeningBalance(), request.getClosingBalance(), request.getQuantityIn(), request.getQuantityOut());

            // Both branches write the row before reconciling, so later hires are adjusted against
            // the saved figures.
            executor.update(hire);
        } else {
            hire = createHire(request, date);
            executor.insert(hire);
        }


        // In both branches the carried balance is the request's closing balance.
        reconcileHires(request, date, hire.closingBalance);

        // Carries the guid of the updated or newly created hire.
        return new PackagingHireResponse(hire.guid);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        // Throws ClassCastException for any other request type.
        return recordPackagingHire((PackagingHireBalanceRequest) request);
    }
}
