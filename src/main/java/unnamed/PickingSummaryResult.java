/*
 * Result pairing a picker's filtered overview with the picker and with the house and product maps
 * from the day report. All four values are stored as given.
 */
package unnamed;

import java.util.HashMap;
import java.util.UUID;

public class PickingSummaryResult extends BaseResult {
	private final PickingOverview pickingSheet;
	private final HashMap<UUID, House> houses;
	private final Picker picker;
	private final HashMap<UUID, Product> products;
	
	/**
	 * Note the argument order: picker comes before houses, unlike the field order.
	 */
	public PickingSummaryResult(PickingOverview overview,
			Picker picker, HashMap<UUID, House> houses, HashMap<UUID, Product> products) {
		this.pickingSheet = overview;
		this.houses = houses;
		this.picker  = picker;
		this.products = products;
	}

	public PickingOverview getPickingSheet() {
		return pickingSheet;
	}

	public HashMap<UUID, House> getHouses() {
		return houses;
	}

	public Picker getPicker() {
		return picker;
	}

	public HashMap<UUID, Product> getProducts() {
		return products;
	}
	

	
}
