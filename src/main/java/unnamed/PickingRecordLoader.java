/*
 * Loads the picking records for one date, house and picker. Each record is labelled with its
 * product's name and gets the product's sort order as its sequence. Records are sorted by
 * sequence. When the request asks, blank records are appended for active, picked products that
 * have no record yet. The products lookup map and the copied unpicked list are shared with the row
 * callback, which removes each product it meets.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PickingRecordLoader extends ExecutorHandler {

	public PickingRecordLoader(Database database) {
		super(database, true);
	}

	protected PickingRecordResult loadPickingRecords(
			PickingRecordRequest request) {
		ProductsResult result = (ProductsResult) dispatchRequest(new ProductsRequest(null, null));
		final HashMap<UUID, Product> productsById = result.getById();
		// The product list is copied so removals below do not change the list held by the products
		// result.
		final ArrayList<Product> unpicked = new ArrayList<Product>(result.getProducts());
		List<PickingRecord> records = executor.query(PickingRecord.class, "select * from PickingRecord where PRE_DATE=? " +
				"and PRE_HSE_GUID=? and PRE_PKR_GUID=? ", new RowCallback<PickingRecord>() {
					@Override
			public void onRow(PickingRecord rec) {
				// Each record's product guid must be in the map, or product is null and the next
				// line throws NullPointerException.
				Product product = productsById.get(rec.getProductGuid());
				rec.setComment(product.getName());
				rec.setSequence(product.getSortOrder());
				rec.product = product;
				// Each product may appear in at most one record here: a second record for the same
				// product gets index -1, and remove(-1) throws.
				unpicked.remove(unpicked.indexOf(product));
			}}, new Object[]{new DateOnly(request.getDate()), request.getHouseGuid(), request.getPickerGuid()});
		// Only the stored records are sorted. Blank records added afterwards follow them in
		// product-list order, even when their sort order is lower.
		Collections.sort(records, new Comparator<PickingRecord>() {
			@Override
			public int compare(PickingRecord lhs, PickingRecord rhs) {
				if (lhs.getSequence() == rhs.getSequence())
					return 0;
				else 
					return lhs.getSequence() < rhs.getSequence() ? -1 : 1;
			}
		
		});
		if (request.isIncludeUnpicked()) {
			for (Product p: unpicked) {
				// Products left unpicked are added only if active and marked picked; these new
				// records are not saved here.
				if (p.isActive() && p.picked) {
					PickingRecord rec = new PickingRecord();
					rec.setDate(new DateOnly(request.getDate()));
					rec.setHouseGuid(request.getHouseGuid());
					rec.setPickerGuid(request.getPickerGuid());
					rec.setComment(p.getName());
					rec.setSequence(p.sortOrder);
					rec.setProductGuid(p.guid);
					rec.product = p;
					records.add(rec);
				}			
			}
		}
		return new PickingRecordResult(records);
	}

	@Override
	protected BaseResult handleRequest(Request req) {
		return loadPickingRecords((PickingRecordRequest) req);
	}

}
