/*
 * Builds the picker selection list for a date. Pickers come from a nested PickerListRequest. Each
 * active picker whose assignment is absent or of kind Picking is kept. A picker is marked selected
 * when it has a PickingRecord with positive quantity that day, limited to one house when the
 * request names it. The shared guid set links the query callbacks to the selection loop. Selected
 * pickers sort first, then by sticker.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class PickingListLoader extends ExecutorHandler {
	public PickingListLoader(Database database) {
		super(database, true);
	}

	protected PickingListResult loadPickingList(
			PickingListRequest request) {
		PickerListResult pickers = (PickerListResult) dispatchRequest(new PickerListRequest(true));
		final HashSet<UUID> pickerGuids = new HashSet<UUID>();
		// With no house guid, records from every house on the date count toward selection.
		if (request.getHouseGuid() != null) {
			executor.query(PickingRecord.class, "SELECT DISTINCT PRE_PKR_GUID FROM PickingRecord WHERE PRE_HSE_GUID=? AND PRE_DATE =? AND PRE_QUANTITY>0 ", 
				new RowCallback<PickingRecord>() {public void onRow(PickingRecord val) {pickerGuids.add(val.getPickerGuid());}}, new Object[]{request.getHouseGuid(), new DateOnly(request.getDate())});
		}
		else {
			executor.query(PickingRecord.class, "SELECT DISTINCT PRE_PKR_GUID FROM PickingRecord WHERE PRE_DATE=? AND PRE_QUANTITY>0 ", 
			new RowCallback<PickingRecord>() {public void onRow(PickingRecord val) {pickerGuids.add(val.getPickerGuid());}}, new Object[]{new DateOnly(request.getDate())});
		}
		List<PickerSelection> selections = new ArrayList<PickerSelection>();
		for (Picker p: pickers.getPickers()) {
			// Pickers with no assignment are kept; only an assignment of another kind, or an
			// inactive picker, excludes them.
			if (!p.active || (p.getAssignment() != null && p.getAssignment().getKind() != WorkTypeKind.Picking))
				continue;
			PickerSelection sel = new PickerSelection(p);
			// Only records with quantity above zero fill the guid set, so zero-quantity records
			// never select a picker.
			if (pickerGuids.contains(p.getGuid()))
				sel.setSelected(true);
			selections.add(sel);
		}
		// Ordering example: a selected picker with sticker B comes before an unselected one with
		// sticker A. Ties on selection fall back to comparing stickers.
		Collections.sort(selections, new Comparator<PickerSelection>() {
			@Override
			public int compare(PickerSelection lhs, PickerSelection rhs) {
				if (lhs.isSelected() && !rhs.isSelected())
					return -1;
				else if (!lhs.isSelected() && rhs.isSelected())
					return 1;
				else
					return lhs.getPicker().getSticker().compareTo(rhs.getPicker().getSticker());
			}
		
		});
		return new PickingListResult(selections);
	}

	@Override
	protected BaseResult handleRequest(Request req) {
		return loadPickingList((PickingListRequest) req);
	}

}
