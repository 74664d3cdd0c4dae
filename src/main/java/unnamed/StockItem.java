/*
 * Common accessors for a product line: quantity, crate data, pallet, product and audit links, and
 * unit weight. StockDetail and StockTransactionDetail both implement it, so either kind of line
 * can be handled through one type.
 */
package unnamed;

import java.util.UUID;

public interface StockItem {
    Product getProduct();
    void setUnitWeight(double weight);
    void setQuantity(int quantity);
    void setProduct(Product product);
    void setCrateSize(Integer crateSize);
    void setGuid(UUID guid);
    int getQuantity();
    void setCrateQuantity(Integer crateQuantity);
    void setPallet(String pallet);
    void setProductGuid(UUID productGuid);
    void setProductAuditGuid(UUID productAuditGuid);
    Integer getCrateSize();
    UUID getGuid();
    UUID getProductGuid();
    UUID getProductAuditGuid();
    String getPallet();
    Integer getCrateQuantity();
    double getUnitWeight();
}
