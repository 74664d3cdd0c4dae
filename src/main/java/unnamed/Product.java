/*
 * Holds one farm product: its code, sort order, crate settings, weight, picking and bonus values,
 * price with currency, category, and flags for active, picked, purchased and sold. Most fields are
 * public and have no accessor. Two instances count as equal when their guids match. toString
 * yields the name, or null when no name is set.
 */
package unnamed;

import java.util.UUID;

@Table(name = "Product")
public class Product implements Named {
    @Column(name = "PRD_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "PRD_FRM_GUID")
    public UUID farmGuid;
    @Column(name = "PRD_NAME")
    public String name;
    @Column(name = "PRD_CODE")
    public String code;
    @Column(name = "PRD_ORDER")
    @Unique
    public int sortOrder;
    @Column(name = "PRD_ACTIVE")
    public boolean active;
    @Column(name = "PRD_HAS_CRATE")
    public boolean hasCrate;
    @Column(name = "PRD_CRATE_QUANTITY")
    public int crateQuantity;
    @Column(name = "PRD_WEIGHT")
    public double weight;
    @Column(name = "PRD_PICKING_VALUE")
    public double pickingValue;
    @Column(name = "PRD_PICKING_BONUS_VALUE")
    public double pickingBonusValue;
    @Column(name = "PRD_PRICE")
    public double price;
    @Column(name = "PRD_PRICE_CURRENCY")
    public String priceCurrency;
    @Column(name = "PRD_IS_PICKED")
    public boolean picked;
    @Column(name = "PRD_IS_PURCHASED")
    public boolean purchased;
    @Column(name = "PRD_IS_SOLD")
    public boolean sold;
    @Column(name = "PRD_CATEGORY")
    public String category;
    /**
     * packagingWeight and harvest are boxed Doubles, so unlike weight they can hold null for no
     * value.
     */
    @Column(name = "PRD_PACKAGING_WEIGHT")
    public Double packagingWeight;
    @Column(name = "PRD_HARVEST")
    public Double harvest;
    @Column(name = "PRD_SYSTEM_CODE")
    public String systemCode;
    /**
     * linkedGuid and flagged have no column name and exist only on the in-memory object.
     */
    @Transient
    public UUID linkedGuid;
    @Transient
    public boolean flagged;

    public UUID getGuid() {
        return guid;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setCrateQuantity(int crateQuantity) {
        this.crateQuantity = crateQuantity;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public void setHasCrate(boolean hasCrate) {
        this.hasCrate = hasCrate;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public UUID getFarmGuid() {
        return farmGuid;
    }

    public boolean isActive() {
        return active;
    }

    public int getCrateQuantity() {
        return crateQuantity;
    }

    public boolean isHasCrate() {
        return hasCrate;
    }

    @Override
    public boolean equals(final Object o) {
        if (o != null && o instanceof Product)
            return ((Product) o).guid.equals(guid);
        return super.equals(o);
    }

    @Override
    public String toString() {
        return name;
    }

}
