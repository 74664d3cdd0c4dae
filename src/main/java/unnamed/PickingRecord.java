/*
 * PickingRecord is one picker's picked quantity of a product in a house on a date. It has
 * column-annotated created and updated timestamps. It also carries a comment, a sequence number
 * and a product object that have no column annotation. The date, house, picker and product fields
 * are each marked @Unique.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.UUID;

@Table(name = "PickingRecord")
public class PickingRecord {
    @Column(name = "PRE_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "PRE_DATE") @Unique
    public DateOnly date;

    /**
     * The created and updated times are full Date values, while the record's date is a DateOnly
     * day.
     */
    @Column(name = "PRE_CREATED_TIME")
    public Date createdTime;

    @Column(name = "PRE_HSE_GUID") @Unique
    public UUID houseGuid;

    @Column(name = "PRE_PKR_GUID") @Unique
    public UUID pickerGuid;

    @Column(name = "PRE_PRD_GUID") @Unique
    public UUID productGuid;

    @Column(name = "PRE_QUANTITY")
    public int quantity;

    @Column(name = "PRE_UPDATED_TIME")
    public Date updatedTime;

    /**
     * These three fields have no column annotation. Only comment and sequence have accessors, so
     * product is reached through the public field.
     */
    @Transient
    public String comment;

    @Transient
    public int sequence;

    @Transient
    public Product product;

    public PickingRecord(){

    }

    public UUID getGuid() {
        return guid;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDate(DateOnly date) {
        this.date = date;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public DateOnly getDate() {
        return date;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setHouseGuid(UUID houseGuid) {
        this.houseGuid = houseGuid;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setPickerGuid(UUID pickerGuid) {
        this.pickerGuid = pickerGuid;
    }

    public UUID getHouseGuid() {
        return houseGuid;
    }

    public void setProductGuid(UUID productGuid) {
        this.productGuid = productGuid;
    }

    public UUID getPickerGuid() {
        return pickerGuid;
    }

    public UUID getProductGuid() {
        return productGuid;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getComment() {
        return comment;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    public int getSequence() {
        return sequence;
    }
}
