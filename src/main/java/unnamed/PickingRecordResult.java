/*
 * Result holding the sorted stored records, followed by any appended blank ones.
 */
package unnamed;

import java.util.List;

public class PickingRecordResult extends BaseResult {
	private final List<PickingRecord> records;
	public PickingRecordResult(List<PickingRecord> records) {
		this.records = records;
	}
	public List<PickingRecord> getRecords() {
		return records;
	}
	

}
