/*
 * Empty result returned after picked quantities are recorded.
 */
package unnamed;

public class PickingResult extends BaseResult {

}
