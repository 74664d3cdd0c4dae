/*
 * Stores one text key and text value pair for a farm, keyed by guid.
 */
package unnamed;

import java.util.UUID;

@Table(name = "Setting")
public class Setting {
    @Column(name = "SET_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "SET_FRM_GUID")
    public UUID farmGuid;
    @Column(name = "SET_KEY")
    public String key;
    @Column(name = "SET_VALUE")
    public String value;
}
