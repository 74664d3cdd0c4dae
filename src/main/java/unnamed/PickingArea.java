/*
 * Holds one area figure for a house, packer and day, plus three fields that have no column name.
 * setArea is the only setter that raises modified, and only when the value really changes.
 * isModified reports the flag until clearModified lowers it. confirmed and label are stored and
 * read freely and play no part in that flag.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.UUID;

@Table(name = "PickingArea")
public class PickingArea {
    @Column(name = "PAR_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "PAR_HSE_GUID")
    public UUID houseGuid;
    @Column(name = "PAR_PKR_GUID")
    public UUID packerGuid;
    @Column(name = "PAR_DATE")
    public DateOnly date;
    @Column(name = "PAR_AREA")
    public double area;
    /**
     * Raised only by setArea on a real change; setDate, setHouseGuid and the other setters leave
     * it as it is.
     */
    @Transient
    public boolean modified;
    @Transient
    public boolean confirmed;
    @Transient
    public String label;

    public UUID getGuid() {
        return guid;
    }

    // Only a changed area marks the record as modified.
    public void setArea(double area) {
        // A plain double comparison: setting 2.5 over 2.5 changes nothing, while 3.0 over 2.5
        // stores it and raises modified. A NaN argument never equals the stored value, so it
        // always stores and flags.
        if (this.area != area) {
            this.area = area;
            modified = true;
        }
    }

    public void setDate(DateOnly date) {
        this.date = date;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public UUID getHouseGuid() {
        return houseGuid;
    }

    public void setHouseGuid(UUID houseGuid) {
        this.houseGuid = houseGuid;
    }

    public UUID getPackerGuid() {
        return packerGuid;
    }

    public void setPackerGuid(UUID packerGuid) {
        this.packerGuid = packerGuid;
    }

    public DateOnly getDate() {
        return date;
    }

    public double getArea() {
        return area;
    }

    public String getLabel() {
        return label;
    }

    public void clearModified() {
        modified = false;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
