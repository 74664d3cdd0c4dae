/*
 * Empty result returned after house totals are recorded.
 */
package unnamed;

public class PickingTotalResult extends BaseResult {

}
