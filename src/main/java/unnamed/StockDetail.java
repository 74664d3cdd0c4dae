/*
 * One product line of a stock count, tied to its Stock by stockGuid and to a product and a product
 * audit by guid, with pallet, crate count, crate size and quantity. It implements StockItem, so it
 * can be handled like a transaction detail, but it keeps no unit weight. The Product object is
 * held only in memory beside productGuid, and neither setter updates the other.
 */
package unnamed;

import java.util.UUID;

@Table(name = "StockDetail")
public class StockDetail implements StockItem {
    @Column(name = "SKD_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "SKD_STK_GUID")
    @Unique
    public UUID stockGuid;
    @Column(name = "SKD_PRD_GUID")
    public UUID productGuid;
    @Column(name = "SKD_PRA_GUID")
    public UUID productAuditGuid;
    @Column(name = "SKD_PALLET")
    public String pallet;
    /**
     * crateQuantity and crateSize are boxed, so null means no crate data; quantity is an int and
     * reads 0 when unset.
     */
    @Column(name = "SKD_CRATE_QUANTITY")
    public Integer crateQuantity;
    @Column(name = "SKD_CRATE_SIZE")
    public Integer crateSize;
    @Column(name = "SKD_QUANTITY")
    public int quantity;
    /**
     * Has no column name. setProduct stores it without touching productGuid, so the two can
     * disagree unless both are set.
     */
    private Product product;

    @Override
    public Product getProduct() {
        return this.product;
    }

    // Stock details keep no unit weight.
    @Override
    public void setUnitWeight(final double unitWeight) {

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

    @Override
    public void setGuid(final UUID guid) {
        this.guid = guid;
    }

    @Override
    public int getQuantity() {
        return quantity;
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

    public UUID getStockGuid() {
        return stockGuid;
    }

    @Override
    public void setProductAuditGuid(final UUID productAuditGuid) {
        this.productAuditGuid = productAuditGuid;
    }

    @Override
    public Integer getCrateSize() {
        return crateSize;
    }

    public void setStockGuid(UUID stockGuid) {
        this.stockGuid = stockGuid;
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

    /**
     * Returns 0 whatever setUnitWeight was given, so quantity times unit weight comes to 0 for
     * every stock detail, e.g. a quantity of 10 gives 0.
     */
    @Override
    public double getUnitWeight() {
        return 0;
    }
}
