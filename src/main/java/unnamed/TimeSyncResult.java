/*
 * Result type for a time sync that adds nothing to BaseResult.
 */
package unnamed;

public class TimeSyncResult extends BaseResult {
}
