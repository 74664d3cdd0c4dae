/*
 * Mutable holder for a retry count, a retry limit and the last error text; it only stores values
 * and enforces no relation between count and limit.
 */
package unnamed;

public class SyncRetryState {

    private int retryCount;
    private int maxRetries;
    private String lastError;

    public int getRetryCount() {
        return retryCount;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public String getLastError() {
        return lastError;
    }
}
