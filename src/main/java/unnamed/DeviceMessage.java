/*
 * DeviceMessage is a message tied to a farm and a device, with a date, a state, a type and text
 * content. All of these are plain public fields.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@Table(name = "DeviceMessage")
public class DeviceMessage {
    @Column(name = "DMG_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "DMG_FRM_GUID")
    public UUID farmGuid;

    @Column(name = "DMG_DEV_GUID")
    public UUID deviceGuid;

    @Column(name = "DMG_DATE")
    public Date date;

    @Column(name = "DMG_STATE")
    public String state;

    @Column(name = "DMG_TYPE")
    public String type;

    @Column(name = "DMG_CONTENT")
    public String content;
}
