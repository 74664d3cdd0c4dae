/*
 * HouseCycleFlush is one numbered flush within a house cycle. It links to the house and the cycle,
 * and holds start and end dates and an optional target yield.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.UUID;

@Table(name = "HouseCycleFlush")
public class HouseCycleFlush {

    @Column(name = "HCF_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "HCF_HSE_GUID")
    public UUID houseGuid;

    @Column(name = "HCF_HCY_GUID")
    public UUID cycleGuid;

    @Column(name = "HCF_FLUSH")
    public int flush;

    @Column(name = "HCF_START_DATE")
    public DateOnly startDate;

    @Column(name = "HCF_END_DATE")
    public DateOnly endDate;

    @Column(name = "HCF_TARGET_YIELD")
    public Double targetYield;
}
