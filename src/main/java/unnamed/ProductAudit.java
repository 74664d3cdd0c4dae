/*
 * Keeps a dated snapshot of one product's weight, picking and bonus values, price with currency
 * and crate settings, valid from startDate to endDate. productGuid and startDate each carry
 * @Unique. Every setter only stores its value. None checks that endDate follows startDate or that
 * the figures match the current Product.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@Table(name = "ProductAudit")
public class ProductAudit {
    @Column(name = "PRA_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "PRA_PRD_GUID")
    @Unique
    public UUID productGuid;
    @Column(name = "PRA_START_DATE")
    @Unique
    public Date startDate;
    /**
     * No setter ties it to anything, so it may stay null, and nothing here derives it from another
     * snapshot's startDate.
     */
    @Column(name = "PRA_END_DATE")
    public Date endDate;
    @Column(name = "PRA_WEIGHT")
    public double weight;
    @Column(name = "PRA_PICKING_VALUE")
    public double pickingValue;
    @Column(name = "PRA_PICKING_BONUS_VALUE")
    public double pickingBonusValue;
    @Column(name = "PRA_PRICE")
    public double price;
    @Column(name = "PRA_PRICE_CURRENCY")
    public String priceCurrency;
    @Column(name = "PRA_HAS_CRATE")
    public boolean hasCrate;
    /**
     * A boxed Integer, unlike Product's int crateQuantity, so a snapshot can leave it null.
     * getCrateQuantity returns that null, and unboxing it into an int throws NullPointerException.
     */
    @Column(name = "PRA_CRATE_QUANTITY")
    public Integer crateQuantity;

    public UUID getGuid() {
        return guid;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setCrateQuantity(Integer crateQuantity) {
        this.crateQuantity = crateQuantity;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public void setHasCrate(boolean hasCrate) {
        this.hasCrate = hasCrate;
    }

    public UUID getProductGuid() {
        return productGuid;
    }

    public void setPickingValue(double pickingValue) {
        this.pickingValue = pickingValue;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setProductGuid(UUID productGuid) {
        this.productGuid = productGuid;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setPickingBonusValue(double pickingBonusValue) {
        this.pickingBonusValue = pickingBonusValue;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getWeight() {
        return weight;
    }

    public double getPickingValue() {
        return pickingValue;
    }

    public double getPickingBonusValue() {
        return pickingBonusValue;
    }

    public double getPrice() {
        return price;
    }

    public boolean isHasCrate() {
        return hasCrate;
    }

    public Integer getCrateQuantity() {
        return crateQuantity;
    }
}
