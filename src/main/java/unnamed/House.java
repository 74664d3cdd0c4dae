/*
 * House is one growing house on a farm, with its area, last fill date and an active status stored
 * as a string. It implements Named and equality by guid. It also has a flagged marker that lives
 * only in memory.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.UUID;

@Table(name = "House")
public class House implements Named {
    @Column(name = "HSE_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "HSE_NAME") @Unique
    public String name;

    @Column(name = "HSE_FRM_GUID")
    public UUID farmGuid;

    @Column(name = "HSE_AREA")
    public int area;

    @Column(name = "HSE_LAST_FILL_DATE")
    public DateOnly lastFillDate;

    @Column(name = "HSE_ACTIVE")
    public String activeStatus;

    /**
     * Has no column annotation, unlike the other fields, and defaults to false.
     */
    private boolean flagged;

    public UUID getGuid() {
        return guid;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setLastFillDate(DateOnly lastFill) {
        this.lastFillDate = lastFill;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public UUID getFarmGuid() {
        return farmGuid;
    }

    public int getArea() {
        return area;
    }

    public DateOnly getLastFillDate() {
        return lastFillDate;
    }

    public House(){
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof House)
            return ((House)obj).guid.equals(guid);
        return super.equals(obj);
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public String toString() {
        return name;
    }
}
