/*
 * Records one product quantity for a house on a given day, tagged with farm and device and with
 * created and updated times. Every setter and getter only stores or returns its field. Nothing
 * here fills the timestamps, so they stay null until setCreatedTime and setUpdatedTime are called.
 * label and sequence have no column name and hold in-memory values only.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

@Table(name = "PickingHouseTotal")
public class PickingHouseTotal implements Serializable {
    @Column(name = "PHT_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "PHT_FRM_GUID")
    public UUID farmGuid;
    @Column(name = "PHT_DEV_GUID")
    public UUID deviceGuid;
    @Column(name = "PHT_HSE_GUID")
    public UUID houseGuid;
    @Column(name = "PHT_DATE")
    public DateOnly date;
    @Column(name = "PHT_CREATED_TIME")
    public Date createdTime;
    @Column(name = "PHT_UPDATED_TIME")
    public Date updatedTime;
    @Column(name = "PHT_PRD_GUID")
    public UUID productGuid;
    @Column(name = "PHT_QUANTITY")
    public int quantity;
    @Transient
    public String label;
    @Transient
    public int sequence;

    public UUID getGuid() {
        return guid;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDate(DateOnly date) {
        this.date = date;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public UUID getFarmGuid() {
        return farmGuid;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public UUID getDeviceGuid() {
        return deviceGuid;
    }

    public void setDeviceGuid(UUID deviceGuid) {
        this.deviceGuid = deviceGuid;
    }

    public DateOnly getDate() {
        return date;
    }

    public void setHouseGuid(UUID houseGuid) {
        this.houseGuid = houseGuid;
    }

    public void setProductGuid(UUID productGuid) {
        this.productGuid = productGuid;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    public UUID getHouseGuid() {
        return houseGuid;
    }

    public UUID getProductGuid() {
        return productGuid;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getLabel() {
        return label;
    }

    public int getSequence() {
        return sequence;
    }
}
