/*
 * Result holding picker selections ordered selected first, then by sticker.
 */
package unnamed;

import java.util.List;

public class PickingListResult extends BaseResult {
	private final List<PickerSelection> items;
	public PickingListResult(List<PickerSelection> items) {
		this.items = items;
	}
	public List<PickerSelection> getItems() {
		return items;
	}
	
}
