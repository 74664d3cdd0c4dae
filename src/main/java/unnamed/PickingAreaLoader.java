/*
 * Produces one PickingArea per picker in the picking list for a date and house. It reuses stored
 * areas where they exist, matched by packer guid, and creates new unsaved ones otherwise. The
 * output keeps the picking list's order: selected pickers first, then by sticker.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PickingAreaLoader extends ExecutorHandler {

	public PickingAreaLoader(Database database) {
		super(database, true);
	}

	protected PickingAreaResult loadPickingAreas(
			PickingAreaRequest request) {
		// The nested dispatch reuses PickingListLoader, so the picker set and each picker's
		// selected state come from there.
		PickingListResult pickers = (PickingListResult) dispatchRequest(new PickingListRequest(request.getDate(), request.getHouseGuid()));
		//merge results
		DateOnly date = new DateOnly(request.getDate());
		List<PickingArea> stored = executor.query(PickingArea.class, "SELECT * FROM PickingArea WHERE PAR_DATE = ? AND PAR_HSE_GUID= ? ", date, request.getHouseGuid());
		HashMap<UUID, PickingArea> areaDict = new HashMap<UUID, PickingArea>();
		for (PickingArea a: stored) {
			// Stored areas are keyed by packer guid; if two share a guid, the later one wins.
			// Stored areas for pickers absent from the picking list are not returned.
			areaDict.put(a.getPackerGuid(), a);
		}
		List<PickingArea> areas = new ArrayList<PickingArea>();
		for (PickerSelection p: pickers.getItems()) {
			PickingArea area = null;
			if (areaDict.containsKey(p.getPicker().getGuid())) {
				area = areaDict.get(p.getPicker().getGuid());
				area.setLabel(p.toString());				
			} else {
				area = new PickingArea();
				area.setDate(date);
				area.setHouseGuid(request.getHouseGuid());
				area.setLabel(p.toString());
				area.setPackerGuid(p.getPicker().getGuid());
			}
			// Confirmed mirrors whether the picker has records that day. clearModified runs after
			// every setter, so both reused and new areas start unmodified.
			area.setConfirmed(p.isSelected());
			area.clearModified();
			areas.add(area);
		}
		return new PickingAreaResult(areas);
	}

	@Override
	protected BaseResult handleRequest(Request req) {
		return loadPickingAreas((PickingAreaRequest) req);
	}

}
