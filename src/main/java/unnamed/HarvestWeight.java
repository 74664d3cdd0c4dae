/*
 * HarvestWeight records one weighed check against a target weight. The check is tied to a farm,
 * product, rate, house, picker and time. The class is mapped to a table named HarvestWeightCheck.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@Table(name = "HarvestWeightCheck")
public class HarvestWeight {
    @Column(name = "HWC_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "HWC_FRM_GUID")
    public UUID farmGuid;

    @Column(name = "HWC_PRD_GUID")
    public UUID productGuid;

    @Column(name = "HWC_PRA_GUID")
    public UUID rateGuid;

    @Column(name = "HWC_DATE")
    public Date date;

    @Column(name = "HWC_HSE_GUID")
    public UUID houseGuid;

    @Column(name = "HWC_PKR_GUID")
    public UUID pickerGuid;

    @Column(name = "HWC_WEIGHT")
    public double weight;

    @Column(name = "HWC_TARGET_WEIGHT")
    public double targetWeight;
}
