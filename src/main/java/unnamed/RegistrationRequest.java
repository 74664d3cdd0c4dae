/*
 * Carries the username, password, farm guid, device guid, device name and device model that
 * RegistrationHandler turns into a device registration. The fields are filled through setters
 * after construction, and all of them start as null.
 */
package unnamed;

import java.util.UUID;

@HandledBy(handler = RegistrationHandler.class)
public class RegistrationRequest extends Request {

    private String username;
    private String password;
    /**
     * Must be non-null before dispatch, because the handler calls toString on it.
     */
    private UUID farmGuid;
    /**
     * Must also be non-null before dispatch, for the same reason as farmGuid.
     */
    private UUID deviceGuid;
    private String deviceName;
    private String deviceModel;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceGuid(UUID deviceGuid) {
        this.deviceGuid = deviceGuid;
    }

    public UUID getFarmGuid() {
        return farmGuid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public UUID getDeviceGuid() {
        return deviceGuid;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
