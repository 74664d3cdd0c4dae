/*
 * Result wrapping the house list from HouseListLoader, stored as given.
 */
package unnamed;

import java.util.List;

public class HouseListResponse extends BaseResult {
	private final List<House> houses;
	
	public HouseListResponse(List<House> houses) {
		this.houses = houses;
	}

	public List<House> getHouses() {
		return houses;
	}
}
