/*
 * Immutable request that carries the packaging hire figures of one contact, one packaging and one
 * day to PackagingHireBalanceHandler, which the @HandledBy annotation names. All seven values are
 * set once in the constructor and are only read back through the getters.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

/**
 * Sets the packaging hire figures of one contact and packaging on one day; later days are carried
 * forward from the closing balance.
 */
@HandledBy(handler = PackagingHireBalanceHandler.class)
public class PackagingHireBalanceRequest extends Request {

    /**
     * The contact guid, packaging guid and date together pick out which day's hire row the four
     * figures belong to.
     */
    private final UUID contactGuid;
    private final UUID packagingGuid;
    private final Date date;
    private final int openingBalance;
    private final int quantityIn;
    private final int quantityOut;
    /**
     * Both callers in PackagingHireSaveHandler compute this as opening + in - out before sending.
     * For example, 4 + 6 - 2 gives 8.
     */
    private final int closingBalance;

    public PackagingHireBalanceRequest(UUID contactGuid, UUID packagingGuid, Date date, int openingBalance, int quantityIn, int quantityOut, int closingBalance) {
        this.contactGuid = contactGuid;
        this.packagingGuid = packagingGuid;
        this.date = date;
        this.openingBalance = openingBalance;
        this.quantityIn = quantityIn;
        this.quantityOut = quantityOut;
        this.closingBalance = closingBalance;
    }

    public UUID getContactGuid() {
        return contactGuid;
    }

    public UUID getPackagingGuid() {
        return packagingGuid;
    }

    public Date getDate() {
        return date;
    }

    public int getOpeningBalance() {
        return openingBalance;
    }

    public int getQuantityIn() {
        return quantityIn;
    }

    public int getQuantityOut() {
        return quantityOut;
    }

    public int getClosingBalance() {
        return closingBalance;
    }
}
