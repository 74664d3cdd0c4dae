/*
 * Read-only result that carries the hire figures of one contact and packaging on one day.
 * PackagingHireSaveHandler receives it after it dispatches a PackagingHireOnDateRequest, and every
 * value is fixed at construction.
 */
package unnamed;

import java.util.UUID;

/**
 * Packaging hire figures of one contact and packaging on one day. The guid is null when no hire
 * row exists for that exact day; the closing balance is null unless the row exists.
 */
public class PackagingHireOnDateResult extends BaseResult {

    private final UUID guid;
    private final int openingBalance;
    private final int quantityIn;
    private final int quantityOut;
    /**
     * This field is boxed so that it can be null, unlike the three int fields. Unboxing it while
     * it is null, for example in arithmetic, throws NullPointerException.
     */
    private final Integer closingBalance;

    public PackagingHireOnDateResult(UUID guid, int openingBalance, int quantityIn, int quantityOut, Integer closingBalance) {
        this.guid = guid;
        this.openingBalance = openingBalance;
        this.quantityIn = quantityIn;
        this.quantityOut = quantityOut;
        this.closingBalance = closingBalance;
    }

    public UUID getGuid() {
        return guid;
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

    public Integer getClosingBalance() {
        return closingBalance;
    }
}
