/*
 * Immutable request carrying one active flag, set at construction and read through isActive.
 */
package unnamed;

public class ActivePickerRequest extends Request {

    private final boolean active;

    public ActivePickerRequest(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

}
