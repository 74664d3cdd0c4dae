/*
 * Result holding picking areas in the order of the picking list they came from.
 */
package unnamed;

import java.util.List;

public class PickingAreaResult extends BaseResult {
	private final List<PickingArea> areas;
	public PickingAreaResult(List<PickingArea> areas) {
		this.areas = areas;
	}
	public List<PickingArea> getAreas() {
		return areas;
	}
	
}
