/*
 * DocketReference keeps a running count per device and calendar day, using DateOnly rather than a
 * timestamp.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.UUID;

@Table(name = "DocketReference")
public class DocketReference {

    @Column(name = "REF_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "REF_DEV_GUID")
    public UUID deviceGuid;

    @Column(name = "REF_DATE")
    public DateOnly date;

    @Column(name = "REF_COUNT")
    public int count;
}
