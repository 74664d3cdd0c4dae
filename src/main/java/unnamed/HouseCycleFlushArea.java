/*
 * HouseCycleFlushArea is the area a picker covered on a given date in one flush of a house cycle.
 * The house and cycle links are marked @Unique.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.UUID;

@Table(name = "HouseCycleFlushArea")
public class HouseCycleFlushArea {
    @Column(name = "HFA_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "HFA_HSE_GUID") @Unique
    public UUID houseGuid;

    @Column(name = "HFA_HCY_GUID") @Unique
    public UUID cycleGuid;

    @Column(name = "HFA_PKR_GUID")
    public UUID pickerGuid;

    @Column(name = "HFA_FLUSH")
    public int flush;

    @Column(name = "HFA_DATE")
    public DateOnly date;

    @Column(name = "HFA_AREA")
    public double area;
}
