/*
 * Stock-item view of one product row in the picking totals. Only qty and prd are read from JSON;
 * the rest is filled through the StockItem setters. Several setters store into differently named
 * fields: crate size lives in sortIndex, crate quantity in extraCount and the product audit GUID
 * in packerId.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class PickingItem implements StockItem {
    private Product unit;
    private String name;
    private int packCount;
    private int sortIndex;
    private Integer extraCount;
    private UUID packerId;
    @Expose()
    @SerializedName("qty")
    private int quantity;
    @Expose()
    @SerializedName("prd")
    private UUID productId;

    @Override
    public Product getProduct() {
        return unit;
    }

    @Override
    public void setUnitWeight(double unitWeight) {

    }

    @Override
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public void setProduct(Product product) {
        this.unit = product;
    }

    /**
     * Unboxes into an int field, so a null crate size throws NullPointerException, and
     * getCrateSize returns 0 rather than null before any call.
     */
    @Override
    public void setCrateSize(Integer crateSize) {
        this.sortIndex = crateSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setGuid(UUID guid) {

    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    public void setPackCount(int packCount) {
        this.packCount = packCount;
    }

    /**
     * Unlike crate size, this stays an Integer, so a null is kept and returned by
     * getCrateQuantity.
     */
    @Override
    public void setCrateQuantity(Integer crateQuantity) {
        this.extraCount = crateQuantity;
    }

    @Override
    public void setPallet(String pallet) {

    }

    @Override
    public void setProductGuid(UUID productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    /**
     * Stored in packerId, the same field getProductAuditGuid reads.
     */
    @Override
    public void setProductAuditGuid(UUID productAuditGuid) {
        this.packerId = productAuditGuid;
    }

    @Override
    public Integer getCrateSize() {
        return sortIndex;
    }

    public int getPackCount() {
        return packCount;
    }

    @Override
    public UUID getGuid() {
        return null;
    }

    /**
     * The product GUID is the product id read from prd.
     */
    @Override
    public UUID getProductGuid() {
        return productId;
    }

    @Override
    public UUID getProductAuditGuid() {
        return packerId;
    }

    @Override
    public String getPallet() {
        return null;
    }

    @Override
    public Integer getCrateQuantity() {
        return extraCount;
    }

    @Override
    public double getUnitWeight() {
        return 0;
    }
}
