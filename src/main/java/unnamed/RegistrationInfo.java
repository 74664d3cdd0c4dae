/*
 * Device registration record kept by RegistrationStore, holding device and farm GUIDs, device name
 * and PIN, username and password, and a status. Gson maps each field under the upper-camel name
 * shown, which matches the UpperCamelCase style saveRegistration serialises with. The whole object
 * is then encrypted before storage.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class RegistrationInfo {

    @SerializedName("DeviceGuid")
    private UUID deviceGuid;

    @SerializedName("FarmGuid")
    private UUID farmGuid;

    @SerializedName("DeviceName")
    private String deviceName;

    /**
     * OnlineAuthenticator.authenticate overwrites this with the server's PIN whenever the two
     * differ, then saves the record.
     */
    @SerializedName("DevicePin")
    private String devicePin;

    @SerializedName("Username")
    private String username;

    @SerializedName("Password")
    private String password;

    /**
     * One of RegistrationStore.Status: Missing, Success or Pending.
     */
    @SerializedName("Status")
    private RegistrationStore.Status status;

    public UUID getFarmGuid() {
        return farmGuid;
    }

    public void setStatus(RegistrationStore.Status status) {
        this.status = status;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public UUID getDeviceGuid() {
        return deviceGuid;
    }

    public void setDevicePin(String devicePin) {
        this.devicePin = devicePin;
    }

    public void setDeviceGuid(UUID deviceGuid) {
        this.deviceGuid = deviceGuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDevicePin() {
        return devicePin;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public RegistrationStore.Status getStatus() {
        return status;
    }
}
