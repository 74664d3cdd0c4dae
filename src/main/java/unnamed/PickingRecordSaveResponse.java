/*
 * An empty result returned once the record is stored and its message is queued.
 */
package unnamed;

public class PickingRecordSaveResponse extends BaseResult {
}
