/*
 * Immutable flag telling whether a matching picking record was found.
 */
package unnamed;

public class PickingExistsResult extends BaseResult {

    private final boolean exists;

    public PickingExistsResult(boolean exists) {
        this.exists = exists;
    }

    public boolean getExists() {
        return this.exists;
    }
}
