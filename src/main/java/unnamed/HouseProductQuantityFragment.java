/*
 * Concrete quantity screen whose save sends the date, the house and every entered quantity as one
 * PickingTotalRequest through the shared dispatcher.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

public class HouseProductQuantityFragment extends ProductQuantityFragment {

	public static HouseProductQuantityFragment newInstance(String title, Date date, UUID house){
		HouseProductQuantityFragment fragment = new HouseProductQuantityFragment();
		fragment.setArguments(createArguments(title, date, house));
		return fragment;
	}

	@Override
	protected void save(final ResultCallback<Void> callback) {
		PickingTotalRequest request = new PickingTotalRequest(date,house,quantities);
		loader.dispatch(request, new DispatchCallback<PickingTotalRequest, PickingTotalResult>() {
			@Override
			public void onComplete(PickingTotalResult result, PickingTotalRequest request) {
				// The result is ignored; the caller is only told that the request finished.
				callback.accept(null);
			}
		});
	}

}
