/*
 * Quantity screen for one picker: it stores the picker's UUID next to the base title, date and
 * house arguments, restores it on create, and saves everything as a PickingRequest. The caller's
 * callback runs once the dispatcher reports completion, whatever the result holds.
 */
package unnamed;

import android.os.Bundle;

import java.util.Date;
import java.util.UUID;

public class PickerProductQuantityFragment extends ProductQuantityFragment {

	private static final String PICKER_KEY = "ProductQuantityFragment.Picker";
	private UUID picker;

	public static PickerProductQuantityFragment newInstance(String title, Date date, UUID house, UUID picker){
		PickerProductQuantityFragment fragment = new PickerProductQuantityFragment();
		Bundle args = createArguments(title, date, house);
		// The extra key goes into the same Bundle that createArguments built, so the base class
		// still finds its own keys.
		args.putSerializable(PICKER_KEY, picker);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void save(final ResultCallback<Void> callback){
		PickingRequest request = new PickingRequest(date,house,picker,quantities);
		loader.dispatch(request, new DispatchCallback<PickingRequest, PickingResult>() {
			@Override
			public void onComplete(PickingResult result, PickingRequest request) {
				callback.accept(null);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Restored after super.onCreate, which has already read the base keys and dispatched
			// the product load; picker is only needed later, by save.
			picker = (UUID)args.getSerializable(PICKER_KEY);
		}
	}
}
