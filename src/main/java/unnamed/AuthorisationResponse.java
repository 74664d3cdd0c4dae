/*
 * Gson-mapped reply to an authorise request, with its status and farm GUID under the JSON names
 * Status and FarmGuid; callers may overwrite the status after parsing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AuthorisationResponse {
    @SerializedName("Status")
    private AuthStatus status;

    @SerializedName("FarmGuid")
    private String farmGuid;

    public String getFarmGuid() {
        return farmGuid;
    }

    public void setStatus(AuthStatus status) {
        this.status = status;
    }

    public void setFarmGuid(String farmGuid) {
        this.farmGuid = farmGuid;
    }

    public AuthStatus getStatus() {
        return status;
    }
}
