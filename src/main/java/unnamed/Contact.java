/*
 * Contact is a trading party that belongs to a farm. The flags mark it as a supplier, a customer,
 * or both, and it has a currency. Its mapped fields are annotated with the Contact table and CON_
 * column names. It also holds an in-memory list of per-product entries, which is not
 * column-annotated. Callers fill that list through getContactProducts and can then look entries up
 * by product through getProductsByGuid.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@Table(name = "Contact")
public class Contact {
    @Column(name = "CON_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "CON_FRM_GUID")
    public UUID farmGuid;

    @Column(name = "CON_REF")
    public String reference;

    @Column(name = "CON_CURRENCY")
    public Currency currency;

    @Column(name = "CON_ACTIVE")
    public boolean active;

    @Column(name = "CON_NAME")
    public String name;

    @Column(name = "CON_EMAIL")
    public String email;

    @Column(name = "CON_IS_SUPPLIER")
    public boolean supplier;

    @Column(name = "CON_IS_CUSTOMER")
    public boolean customer;

    @Column(name = "CON_SYSTEM_CODE")
    public String systemCode;

    @Column(name = "CON_RESTRICT_PRODUCTS")
    public boolean restrictProducts;

    public Contact(){

    }

    public UUID getGuid() {
        return guid;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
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

    public String getName() {
        return name;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public void setSupplier(boolean supplier) {
        this.supplier = supplier;
    }

    public UUID getFarmGuid() {
        return farmGuid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    public String getReference() {
        return reference;
    }

    public Currency getCurrency() {
        return currency;
    }

    public boolean isActive() {
        return active;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSupplier() {
        return supplier;
    }

    public boolean isCustomer() {
        return customer;
    }

    /**
     * Returns the live list rather than a copy, so adding to or removing from the result changes
     * what getProductsByGuid sees.
     */
    public List<ContactProduct> getContactProducts() {
        return contactProducts;
    }

    /**
     * Builds a new map on every call, keyed by each entry's productGuid. If two entries share a
     * productGuid, the later one in list order replaces the earlier one. An empty list gives an
     * empty map.
     */
    public HashMap<UUID, ContactProduct> getProductsByGuid(){
        HashMap<UUID, ContactProduct> hash = new HashMap<>();
        for (ContactProduct contactProduct : contactProducts){
            hash.put(contactProduct.productGuid, contactProduct);
        }
        return hash;
    }

    /**
     * Set up at construction even though it is declared after the methods, and never reassigned.
     * It starts empty, and only callers holding the getContactProducts result can fill it.
     */
    @Transient
    private final List<ContactProduct> contactProducts = new ArrayList<>();

    @Override
    public String toString() {
        return name;
    }
}
