/*
 * Records one stock movement in or out for a farm. It holds a reference, contact, date, status,
 * weight, value and currency, plus authorisation and signature details. Detail lines and summaries
 * travel as @Transient lists that stay null until they are assigned. signer is a Contact object
 * kept beside contactGuid. Every setter only stores its value, so weight and value are not derived
 * from the details here.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@Table(name = "StockTransaction")
public class StockTransaction {
    @Column(name = "STN_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "STN_FRM_GUID")
    public UUID farmGuid;
    @Column(name = "STN_REFERENCE")
    public String reference;
    @Column(name = "STN_CON_GUID")
    public UUID contactGuid;
    @Column(name = "STN_DIRECTION")
    public Direction direction;
    @Column(name = "STN_DATE")
    public DateOnly date;
    /**
     * Holds one StockStatus value: Ordered, Pending, Verified or Complete.
     */
    @Column(name = "STN_STATUS")
    public StockStatus status;
    @Column(name = "STN_CREATED_DATE")
    public Date createdDate;
    @Column(name = "STN_UPDATED_DATE")
    public Date updatedDate;
    @Column(name = "STN_WEIGHT")
    public double weight;
    @Column(name = "STN_NOTES")
    public String notes;
    /**
     * authorisedDate and the signature fields are only stored; nothing here changes status when
     * they are filled.
     */
    @Column(name = "STN_AUTHORISED_DATE")
    public Date authorisedDate;
    /**
     * A primitive double. setValue takes a Double and unboxes it, so passing null throws
     * NullPointerException. getValue boxes the field back and never returns null.
     */
    @Column(name = "STN_VALUE")
    public double value;
    @Column(name = "STN_CURRENCY")
    public Currency currency;
    @Column(name = "STN_SIGNATURE_NAME")
    public String signatureName;
    @Column(name = "STN_SIGNATURE_DATE")
    public Date signatureDate;
    @Column(name = "STN_SIGNATURE")
    public String signatureData;

    /**
     * Has no initial list, so getDetails returns null until setDetails runs. setDetails keeps the
     * caller's list itself, so later changes to that list show here.
     */
    @Transient
    public List<StockTransactionDetail> details;
    @Transient
    public List<TransactionSummary> summaries;
    private Contact signer;

    public UUID getGuid() {
        return guid;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setSigner(Contact signer) {
        this.signer = signer;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setStatus(StockStatus status) {
        this.status = status;
    }

    public void setDate(DateOnly date) {
        this.date = date;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setDetails(List<StockTransactionDetail> details) {
        this.details = details;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public UUID getContactGuid() {
        return contactGuid;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setContactGuid(UUID contactGuid) {
        this.contactGuid = contactGuid;
    }

    /**
     * Returns the DateOnly field typed as Date, which compiles because DateOnly is a Date subtype.
     */
    public Date getDate() {
        return date;
    }

    public void setAuthorisedDate(Date authorisedDate) {
        this.authorisedDate = authorisedDate;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public String getReference() {
        return reference;
    }

    public List<StockTransactionDetail> getDetails() {
        return details;
    }

    public UUID getFarmGuid() {
        return farmGuid;
    }

    public Direction getDirection() {
        return direction;
    }

    public StockStatus getStatus() {
        return status;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public double getWeight() {
        return weight;
    }

    public String getNotes() {
        return notes;
    }

    public Date getAuthorisedDate() {
        return authorisedDate;
    }

    public Double getValue() {
        return value;
    }

    public Contact getSigner() {
        return signer;
    }
}
