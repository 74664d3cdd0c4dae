/*
 * Request body for device registration, and also the body OnlineAuthenticator.authenticate posts
 * with only the device and farm GUIDs set. Gson writes the fields under the upper-camel names
 * shown, and GUIDs are held as strings, not UUIDs.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistration {
    @SerializedName("DeviceGuid")
    private String deviceGuid;
    @SerializedName("FarmGuid")
    private String farmGuid;
    @SerializedName("DeviceName")
    private String deviceName;
    @SerializedName("DevicePin")
    private String devicePin;

    public String getFarmGuid() {
        return farmGuid;
    }

    public void setFarmGuid(String farmGuid) {
        this.farmGuid = farmGuid;
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public void setDeviceGuid(String deviceGuid) {
        this.deviceGuid = deviceGuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDevicePin() {
        return devicePin;
    }

    public void setDevicePin(String devicePin) {
        this.devicePin = devicePin;
    }
}
