/*
 * Device is a device registered to a farm, with creation and deactivation dates, a status, a PIN
 * and an OS name. All of these are public fields with no accessors.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

@Table(name = "Device")
public class Device {
    @Column(name = "DEV_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "DEV_FRM_GUID")
    public UUID farmGuid;

    @Column(name = "DEV_NAME")
    public String name;

    @Column(name = "DEV_CREATED_DATE")
    public Date createdDate;

    @Column(name = "DEV_DEACTIVATED_DATE")
    public Date deactivatedDate;

    @Column(name = "DEV_STATUS")
    public String status;

    @Column(name = "DEV_PIN")
    public String pin;

    @Column(name = "DEV_OS")
    public String os;
}
