/*
 * DevicePermission is a named permission for one device, holding allowed and password values as
 * strings.
 */
package unnamed;

import java.util.UUID;

@Table(name = "DevicePermission")
public class DevicePermission {
    @Column(name = "DPM_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "DPM_DEV_GUID") @Unique
    public UUID deviceGuid;

    @Column(name = "DPM_PERMISSION")
    public String permission;

    @Column(name = "DPM_ALLOWED")
    public String allowed;

    @Column(name = "DPM_PASSWORD")
    public String password;
}
