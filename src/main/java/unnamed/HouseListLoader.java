/*
 * Builds the house list for a request. Without a date, it returns every active house, ordered by
 * name. With a date, it keeps only houses whose last fill date is missing or falls outside the ten
 * days up to that date. Each kept house is flagged when it has a picking record on that day,
 * limited to one picker when the request gives a guid. A single row callback, shared by both
 * queries, collects and flags the houses. The list is then re-sorted so flagged houses come first.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class HouseListLoader extends ExecutorHandler {
	
	/**
	 * House subtype that adds the PRE_GUID column. The grouped queries below fill it, so the
	 * callback can tell whether a picking record joined.
	 */
	public static class HouseWithPickingRecord extends House {
		@Column(name = "PRE_GUID")
		public UUID pickingRecordGuid;

		public void setPickingRecordGuid(UUID pickingRecordGuid) {
			this.pickingRecordGuid = pickingRecordGuid;
		}

		public UUID getPickingRecordGuid() {
			return pickingRecordGuid;
		}
		
	}

	public HouseListLoader(Database database) {
		super(database, true);
	}

	protected HouseListResponse loadHouses(HouseListRequest request) {
		// With no date, no window or picking check applies, so only guid and name are loaded and
		// no house is flagged.
		if (request.getDate() == null) 
			return new HouseListResponse(executor.query(House.class, "SELECT HSE_GUID, HSE_NAME FROM" +
					" House WHERE HSE_ACTIVE IS NULL OR HSE_ACTIVE = ? " +
							" order by HSE_NAME", "Y"));
		Calendar cal = Calendar.getInstance();
		cal.setTime(request.getDate());
		// The window runs back ten days from the request date and keeps its time of day. For
		// example, a request date of the 15th gives a from-date of the 5th and a to-date of the
		// 15th.
		cal.add(Calendar.DAY_OF_MONTH, -10);
		final Date from = cal.getTime();
		final Date to = request.getDate();
		 final List<House> selected = new ArrayList<House>();
		 RowCallback rowCallback = new RowCallback<HouseWithPickingRecord>() {

				@Override
				public void onRow(HouseWithPickingRecord h) {
					// before and after are strict, so a fill date exactly equal to from or to
					// counts as inside the window and the house is dropped.
					if (h.getLastFillDate() == null || h.getLastFillDate().before(from) ||
							h.getLastFillDate().after(to)) {
						selected.add(h);
						// A non-null PRE_GUID means the left join found at least one matching
						// picking record for this house.
						h.setFlagged(h.getPickingRecordGuid() != null);
					}
				}				
		};		
		// With no picker guid, records by any picker on the date count. MAX(PRE_GUID) with GROUP
		// BY collapses several records to one row per house.
		if (request.getGuid() == null )
			executor.query(HouseWithPickingRecord.class, "SELECT HSE_GUID, HSE_NAME, HSE_AREA, HSE_LAST_FILL_DATE, MAX(PRE_GUID) as PRE_GUID " +
				" FROM House  " + 
				" LEFT OUTER JOIN PickingRecord ON PickingRecord.PRE_HSE_GUID LIKE House.HSE_GUID AND PRE_DATE =? " +
				" WHERE HSE_ACTIVE IS NULL OR HSE_ACTIVE = ? " +
				" GROUP BY HSE_GUID, HSE_NAME, HSE_AREA, HSE_LAST_FILL_DATE ORDER BY HSE_NAME",
				rowCallback,
				new Object[]{new DateOnly(request.getDate()), "Y"});
		else {
			// Same query as above, except that the join also requires PRE_PKR_GUID to match, so
			// only this picker's records flag a house.
			executor.query(HouseWithPickingRecord.class, "SELECT HSE_GUID, HSE_NAME, HSE_AREA, HSE_LAST_FILL_DATE, MAX(PRE_GUID) as PRE_GUID " +
					" FROM House  " + 
					" LEFT OUTER JOIN PickingRecord ON PickingRecord.PRE_HSE_GUID LIKE House.HSE_GUID AND PRE_DATE =? AND PRE_PKR_GUID=? " +
					" WHERE HSE_ACTIVE IS NULL OR HSE_ACTIVE = ? " +
					" GROUP BY HSE_GUID, HSE_NAME, HSE_AREA, HSE_LAST_FILL_DATE ORDER BY HSE_NAME",
					rowCallback,
					new Object[]{new DateOnly(request.getDate()), request.getGuid(), "Y"});		
		}
			

		// SQL already orders by name, but the flag is only known after the callback runs, so this
		// sort puts flagged houses first and keeps name order within each group.
		Collections.sort(selected, new Comparator<House>() {
			@Override
			public int compare(House lhs, House rhs) {
				if (lhs.isFlagged() && !rhs.isFlagged())
					return -1;
				else if (!lhs.isFlagged() && rhs.isFlagged())
					return 1;
				else
					return lhs.getName().compareTo(rhs.getName());
			}});
		return new HouseListResponse(selected);
	}


	@Override
	protected BaseResult handleRequest(Request req) {
		return loadHouses((HouseListRequest) req);
	}

}
