/*
 * Loads the stored product totals for one house on a date. It labels each total with its product's
 * name and sort order, then sorts by that order. Products are fetched through a nested
 * ProductsRequest only when at least one total exists.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PickingTotalLoader extends ExecutorHandler {

	public PickingTotalLoader(Database database) {
		super(database, true);
	}

	protected PickingHouseTotalsResult loadPickingTotals(
			PickingHouseTotalsRequest request) {
		List<PickingHouseTotal> totals = executor.query(PickingHouseTotal.class, "select * from PickingHouseTotal where PHT_DATE=? " +
				"and PHT_HSE_GUID=? ", new DateOnly(request.getDate()), request.getHouseGuid());
		// An empty result returns at once and skips the product dispatch.
		if (totals.size() == 0) return new PickingHouseTotalsResult(totals);
		
		HashMap<UUID, Product> products = ((ProductsResult)dispatchRequest(new ProductsRequest(null, null))).getById();
		
		for (PickingHouseTotal total: totals) {
			// Each total's product guid must be in the map, or p is null and getName throws.
			Product p = products.get(total.getProductGuid());
			total.setLabel(p.getName());
			total.setSequence(p.getSortOrder());
		}
		
		// Ascending by sequence. Collections.sort is stable, so totals with equal sequences keep
		// their query order.
		Collections.sort(totals, new Comparator<PickingHouseTotal>() {
			@Override
			public int compare(PickingHouseTotal lhs, PickingHouseTotal rhs) {
				if (lhs.getSequence() == rhs.getSequence())
					return 0;
				else 
					return lhs.getSequence() < rhs.getSequence() ? -1 : 1;
			}
		
		});
		
		return new PickingHouseTotalsResult(totals);
	}

	@Override
	protected BaseResult handleRequest(Request req) {
		return loadPickingTotals((PickingHouseTotalsRequest) req);
	}

}
