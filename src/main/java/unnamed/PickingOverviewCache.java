/*
 * Caches one data string per date, keyed by that date, together with the time it was retrieved.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;

@Table(name = "PickingOverviewCache")
public class PickingOverviewCache {
    @Column(name = "DATE")
    @PrimaryKey
    public DateOnly date;
    @Column(name = "RETRIEVED_DATE")
    public Date retrievedDate;
    @Column(name = "DATA")
    public String data;
}
