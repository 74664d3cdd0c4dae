/*
 * Holds one authenticate reply. Gson fills status and device pin through their SerializedName keys
 * and skips the transient online flag, so the caller sets that flag after parsing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Result of an authenticate call. Parsed from the server's UpperCamelCase reply; the online flag
 * is set by the client and never read from the wire.
 */
public class AuthResult {
    @SerializedName("Status")
    private AuthStatus status;

    @SerializedName("DevicePin")
    private String devicePin;

    /**
     * Transient, so Gson neither reads nor writes it, and a freshly parsed result is always false
     * until setOnline runs.
     */
    private transient boolean online;

    public AuthStatus getStatus() {
        return status;
    }

    public void setStatus(AuthStatus status) {
        this.status = status;
    }

    public String getDevicePin() {
        return devicePin;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * True when a verdict was reached, whether online or from the offline cache.
     */
    public boolean isSuccess() {
        // A reply with no Status key leaves status null, which counts as no verdict, the same as
        // NotAvailable.
        return status != null && status != AuthStatus.NotAvailable;
    }
}
