/*
 * Mapped row of the WorkTypeBreak table for one break, linked to its work type by workTypeGuid.
 * Its boxed fields may be null. WorkType.breakMinutesUpTo skips any break without a start offset,
 * a duration or a true fixed flag.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@Table(value = "WorkTypeBreak")
public class WorkTypeBreak {

    @Column(value = "BRK_GUID")
    @PrimaryKey
    public UUID guid;

    @Column(value = "BRK_WKT_GUID")
    public UUID workTypeGuid;

    @Column(value = "BRK_SET_TIME")
    public Date setTime;

    @Column(value = "BRK_TIME_FROM_START")
    public Integer timeFromStart;

    @Column(value = "BRK_IS_FIXED_DURATION")
    public Boolean isFixedDuration;

    @Column(value = "BRK_IS_SET_TIME_DATA")
    public Boolean isSetTimeData;

    @Column(value = "BRK_FIXED_DURATION")
    public Integer fixedDuration;

    public WorkTypeBreak() {
    }
}
