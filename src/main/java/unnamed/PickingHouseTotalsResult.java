/*
 * Result that returns the list given to its constructor. The field is final, but the list itself
 * is neither copied nor wrapped.
 */
package unnamed;

import java.util.List;

/**
 * Product totals of one house and date, ordered by product sort order.
 */
public class PickingHouseTotalsResult extends BaseResult {
	private final List<PickingHouseTotal> totals;
	public PickingHouseTotalsResult(List<PickingHouseTotal> totals) {
		this.totals = totals;
	}
	public List<PickingHouseTotal> getTotals() {
		return totals;
	}
	
}
