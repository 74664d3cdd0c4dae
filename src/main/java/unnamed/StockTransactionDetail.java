/*
 * One product line of a stock transaction, tied to it by stockTransactionGuid and to a product, a
 * product audit and a price by guid. Besides the StockItem fields it keeps a code, the ordered
 * quantity, a unit value and a stored unit weight. note and product are @Transient and live only
 * on the in-memory object. Every setter only stores its value.
 */
package unnamed;

import java.util.UUID;

@Table(name = "StockTransactionDetail")
public class StockTransactionDetail implements StockItem {
    @Column(name = "STD_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "STD_STN_GUID")
    public UUID stockTransactionGuid;
    @Column(name = "STD_PRD_GUID")
    public UUID productGuid;
    @Column(name = "STD_PRA_GUID")
    public UUID productAuditGuid;
    /**
     * Not part of StockItem; only setPriceGuid and getPriceGuid reach it.
     */
    @Column(name = "STD_CPR_GUID")
    public UUID priceGuid;
    @Column(name = "STD_PALLET")
    public String pallet;
    @Column(name = "STD_CODE")
    public String code;
    /**
     * crateQuantity and crateSize are boxed and may be null; quantity and orderedQuantity read 0
     * when unset.
     */
    @Column(name = "STD_CRATE_QUANTITY")
    public Integer crateQuantity;
    @Column(name = "STD_CRATE_SIZE")
    public Integer crateSize;
    @Column(name = "STD_QUANTITY")
    public int quantity;
    /**
     * Kept apart from quantity, and no setter compares the two, so a line may hold more or less
     * than was ordered.
     */
    @Column(name = "STD_ORDERED_QUANTITY")
    public int orderedQuantity;
    @Column(name = "STD_UNIT_VALUE")
    public double unitValue;
    /**
     * Unlike in StockDetail, the value given to setUnitWeight is stored and returned. Quantity
     * times unit weight therefore gives a real figure, e.g. 10 at 2.5 gives 25.
     */
    @Column(name = "STD_UNIT_WEIGHT")
    public double unitWeight;

    @Transient
    public String note;
    /**
     * Separate from productGuid; setProduct leaves productGuid as it was.
     */
    @Transient
    public Product product;

    @Override
    public Product getProduct() {
        return this.product;
    }

    @Override
    public void setUnitWeight(final double unitWeight) {
        this.unitWeight = unitWeight;
    }

    @Override
    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }

    @Override
    public void setProduct(final Product product) {
        this.product = product;
    }

    @Override
    public void setCrateSize(final Integer crateSize) {
        this.crateSize = crateSize;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    public void setUnitValue(double unitValue) {
        this.unitValue = unitValue;
    }

    public void setOrderedQuantity(int orderedQuantity) {
        this.orderedQuantity = orderedQuantity;
    }

    @Override
    public void setCrateQuantity(final Integer crateQuantity) {
        this.crateQuantity = crateQuantity;
    }

    @Override
    public void setPallet(final String pallet) {
        this.pallet = pallet;
    }

    @Override
    public void setProductGuid(final UUID productGuid) {
        this.productGuid = productGuid;
    }

    public UUID getStockTransactionGuid() {
        return stockTransactionGuid;
    }

    @Override
    public void setProductAuditGuid(final UUID productAuditGuid) {
        this.productAuditGuid = productAuditGuid;
    }

    @Override
    public Integer getCrateSize() {
        return crateSize;
    }

    public void setStockTransactionGuid(UUID stockTransactionGuid) {
        this.stockTransactionGuid = stockTransactionGuid;
    }

    public String getNote() {
        return note;
    }

    public void setPriceGuid(UUID priceGuid) {
        this.priceGuid = priceGuid;
    }

    @Override
    public UUID getGuid() {
        return guid;
    }

    @Override
    public UUID getProductGuid() {
        return productGuid;
    }

    @Override
    public UUID getProductAuditGuid() {
        return productAuditGuid;
    }

    @Override
    public String getPallet() {
        return pallet;
    }

    @Override
    public Integer getCrateQuantity() {
        return crateQuantity;
    }

    @Override
    public double getUnitWeight() {
        return unitWeight;
    }

    public UUID getPriceGuid() {
        return priceGuid;
    }

    public int getOrderedQuantity() {
        return orderedQuantity;
    }

    public double getUnitValue() {
        return unitValue;
    }
}
