/*
 * Caches a data string and a weight for a fromDate-to-toDate range. Rows are keyed by guid and
 * carry the time of the last update, and both range dates are marked @Unique.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.UUID;

@Table(name = "PickingTotalCache")
public class PickingTotalCache {
    @Column(name = "GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "FROMDATE")
    @Unique
    public DateOnly fromDate;
    @Column(name = "TODATE")
    @Unique
    public DateOnly toDate;
    @Column(name = "UPDATEDDATE")
    public Date updatedDate;
    @Column(name = "DATA")
    public String data;
    @Column(name = "WEIGHT")
    public double weight;
}
