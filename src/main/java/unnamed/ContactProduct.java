/*
 * ContactProduct is one row linking a contact to a product, with a per-contact price and code.
 * Contact groups these rows in its in-memory list and indexes them by productGuid.
 */
package unnamed;

import java.util.UUID;

@Table(name = "ContactProduct")
public class ContactProduct {
    @Column(name = "CPR_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "CPR_CON_GUID")
    public UUID contactGuid;

    @Column(name = "CPR_PRD_GUID")
    public UUID productGuid;

    @Column(name = "CPR_PRICE")
    public double price;

    @Column(name = "CPR_CODE")
    public String code;

    /**
     * Boxed and defaulted to true, so a new row counts as active until it is changed.
     */
    @Column(name = "CPR_ACTIVE")
    public Boolean active = true;

    public ContactProduct(){

    }

    public UUID getGuid() {
        return guid;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public UUID getContactGuid() {
        return contactGuid;
    }

    public void setContactGuid(UUID contactGuid) {
        this.contactGuid = contactGuid;
    }

    public UUID getProductGuid() {
        return productGuid;
    }

    public void setProductGuid(UUID productGuid) {
        this.productGuid = productGuid;
    }

    public double getPrice() {
        return price;
    }
}
