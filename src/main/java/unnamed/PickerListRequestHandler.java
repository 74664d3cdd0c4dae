/*
 * Returns pickers ordered by sticker, each linked to its work type, together with the work type
 * list and map from a dispatched WorkTypeRequest. Pickers are cached under one key, and activeOnly
 * filtering fills a new list, so the cached list still holds inactive pickers.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PickerListRequestHandler extends ExecutorHandler {

	private final ValueCache cache;

	public PickerListRequestHandler(Database executor, ValueCache cache) {
		super(executor);

		this.cache = cache;
	}

	protected PickerListResult queryPickers(PickerListRequest request) {

		// Work types are fetched on every call, but they are used for linking only when the picker
		// cache has to load; cached pickers keep the work types they were linked to at that time.
		WorkTypeResponse workTypeResult = (WorkTypeResponse) dispatchRequest(new WorkTypeRequest());

		final List<WorkType> workTypes = workTypeResult.getWorkTypes();

		List<Picker> pickers = cache.get("picker", new Callable<List<Picker>>() {
			@Override
			public List<Picker> call() throws Exception {
				return load();
			}

			public List<Picker> load() {

				Log.d("GetPickers","Loading");

				return executor.query(Picker.class, "SELECT * FROM Picker ORDER BY PKR_STICKER asc", new RowCallback<Picker>() {
					@Override
					public void onRow(Picker item) {

						if (item.workTypeGuid != null) {
							Log.d("GetPickers", "worktype lookup");
							for (WorkType wt : workTypes) {

								// Guids are compared by their string forms; the first match wins,
								// and a picker with no match is left unassigned by this loop.
								if (wt.guid.toString().equals(item.workTypeGuid.toString())) {
									item.setAssignment(wt);
									break;
								}
							}

							Log.d("Worktype found? "+(item.getAssignment()!=null),"");
						}
					}
				});
			}
		});

		ArrayList<Picker> results = new ArrayList<>();

		if (request.getActiveOnly()) {
			for (Picker p : pickers) {
				if (p.active) {
					results.add(p);
				}
			}
		} else {
			results.addAll(pickers);
		}

		return new PickerListResult(results, workTypes, workTypeResult.getWorkTypesById());
	}

	@Override
	protected BaseResult handleRequest(Request request) {
		return queryPickers((PickerListRequest) request);
	}
}
