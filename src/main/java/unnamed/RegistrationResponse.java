/*
 * Reports whether device registration succeeded; it stays false until set.
 */
package unnamed;

public class RegistrationResponse extends BaseResult {
    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
