/*
 * Result of a picked quantity update; adds no members to BaseResult.
 */
package unnamed;

public class PickedQuantityUpdateResult extends BaseResult {
}
