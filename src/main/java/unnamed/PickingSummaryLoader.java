/*
 * Builds one picker's picking summary for a date from the full day report, which it gets through a
 * nested PickingDayRequest. It copies only the houses where that picker has a line with positive
 * quantity. It also sums the picker's quantity per product across all houses. The house and
 * product maps from the day result pass through unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class PickingSummaryLoader extends AbstractHandler<PickingSummaryRequest, PickingSummaryResult> {

	public PickingSummaryLoader() {
	}

	@Override
	public PickingSummaryResult handle(PickingSummaryRequest request) {
		ReportResult dayResult = (ReportResult) dispatchRequest(new PickingDayRequest(request.getDate()));
		PickingOverview daySheet = dayResult.getSheet();
		
		//now, filter on picker
		PickingOverview picking = new PickingOverview();
		picking.setHasCollectorTotal(false);
		picking.setHouses(new ArrayList<HouseSummary>());
		picking.setUpdatedDate(new Date());
		picking.setTotals(new ArrayList<ProductTotal>());
		HashMap<UUID, ProductTotal> totals = new HashMap<UUID, ProductTotal>();
		UUID pickerId = request.getPicker().getGuid();
		// A null day sheet yields an empty overview, while the house and product maps are still
		// passed on.
		if (daySheet != null) {
			for (HouseSummary daySum: daySheet.getHouses()) {
				HouseSummary sum = null;
				for (PickingLine line: daySum.getProducts()) {
					// Each line's packer id must be non-null, since equals is called on it; lines
					// with zero or negative quantity are skipped.
					if (line.getPackerId().equals(pickerId) && line.getQuantity() > 0) {
						// The house summary is created on the first matching line, so houses
						// without one are left out.
						if (sum == null) {
							sum = new HouseSummary();
							sum.setName(daySum.getName());
							sum.setHouseId(daySum.getHouseId());
							sum.setFillCount(daySum.getFillCount());
							sum.setProducts(new ArrayList<PickingLine>());
							sum.setTotals(new ArrayList<ProductTotal>());
							picking.getHouses().add(sum);
						}
						sum.getProducts().add(line);
						// The totals map is shared across houses. For example, 5 picked in one
						// house and 3 in another give a pickedQty of 8 for that product.
						ProductTotal t = totals.get(line.getProductId());
						if (t == null) {
							t = new ProductTotal();
							t.setName(line.getCode());
							t.setRank(line.getRank());
							t.setNumber(line.getNumber());
							t.setProductId(line.getProductId());
							t.setPickedQty(0);
							// checkedQty starts at zero and is not changed anywhere in this loop.
							t.setCheckedQty(0);
							totals.put(line.getProductId(), t);
							picking.getTotals().add(t);
						}
						t.setPickedQty(t.getPickedQty() + line.getQuantity());
					}
				}
			}
		}
		return new PickingSummaryResult(picking, request.getPicker(), dayResult.getHouses(), dayResult.getProducts());
	}

}
