/*
 * Per-product count sheet: a Product, a guid, and ordered, picked, missing, verified, damaged and
 * rejected totals. Each setter stores its value as given with no checks, so the counts need not
 * add up to ordered and may be negative. Counts that were never set read as 0, and an unset
 * product or guid reads as null.
 */
package unnamed;

import java.util.UUID;

public class PickingCounts {
    /**
     * Held only as an object reference with no separate product guid, so getProduct returns null
     * until setProduct is called.
     */
    private Product product;
    private UUID guid;
    private int ordered;
    private int picked;
    private int missing;
    private int verified;
    private int damaged;
    private int rejected;

    public Product getProduct() {
        return product;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public UUID getGuid() {
        return guid;
    }

    public void setDamaged(int damaged) {
        this.damaged = damaged;
    }

    public int getVerified() {
        return verified;
    }

    public void setRejected(int rejected) {
        this.rejected = rejected;
    }

    public int getDamaged() {
        return damaged;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public int getRejected() {
        return rejected;
    }

    public void setPicked(int picked) {
        this.picked = picked;
    }

    public int getOrdered() {
        return ordered;
    }

    public void setMissing(int missing) {
        this.missing = missing;
    }

    public int getPicked() {
        return picked;
    }

    public int getMissing() {
        return missing;
    }
}
