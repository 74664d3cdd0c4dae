/*
 * Adapter that edits the quantities of products with number pickers. It writes straight into a map
 * keyed by product GUID that is shared with its owner. Products can be filtered by name. A product
 * with a positive crate size is edited as whole crates plus leftover units. A product with no
 * entry in the map shows zero.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornemex.farmmanager.ui.NumberPicker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class ProductQuantityAdapter extends BaseAdapter {

	/**
	 * The caller's list, not a copy; the owner refills it and calls notifyDataSetChanged.
	 */
	private final List<Product> items;
	private final List<Product> filteredItems = new ArrayList<Product>();
	/**
	 * Shared with the owning fragment, which reads it when saving.
	 */
	private final LinkedHashMap<UUID, Integer> quantities;
	private boolean filtering;

	public ProductQuantityAdapter(List<Product> items, LinkedHashMap<UUID, Integer> quantities){
		this.items=items;
		this.quantities = quantities;
	}

	public void applyFilter(String filter) {
		try {
			// A null or empty filter shows every product again.
			this.filtering = filter != null && filter.length() > 0;
			filteredItems.clear();

			if (!this.filtering)
				return;

            for (Product c: items) {
            	// Case-sensitive substring match on the product name.
            	if (c.getName().contains(filter))
            		filteredItems.add(c);
            }
		}
		finally {
			// In finally so the list is redrawn on the early return too.
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (filtering ? filteredItems : items).size();
	}

	@Override
	public Object getItem(int position) {
		return (filtering ? filteredItems : items).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vResult = convertView;

		if (vResult==null){
			vResult = View.inflate(parent.getContext(), R.layout.product_picker_item, null);
			ViewHolder holder = new ViewHolder();
			holder.nameView=vResult.findViewById(R.id.productName);
			holder.unitPicker=vResult.findViewById(R.id.numberPicker);
			holder.boxSizeLabel=vResult.findViewById(R.id.boxPickerLabel);
			holder.boxPicker=vResult.findViewById(R.id.boxPicker);
			holder.unitsLabel=vResult.findViewById(R.id.unitsLabel);
			vResult.setTag(holder);
		}

		final Product product = (filtering ? filteredItems : items).get(position);
		final ViewHolder holder = (ViewHolder)vResult.getTag();

		holder.nameView.setText(product.getName());

		// Unlike the picking adapter there is no units switch here; any product with crates and a
		// positive crate size gets the crate picker.
		if (product.isHasCrate() && product.getCrateQuantity()>0){
			holder.boxSizeLabel.setVisibility(TextView.VISIBLE);
			holder.boxPicker.setVisibility(NumberPicker.VISIBLE);
			holder.unitsLabel.setVisibility(TextView.VISIBLE);
			holder.boxSizeLabel.setText("x"+Integer.toString(product.getCrateQuantity()));
		} else {
			holder.boxSizeLabel.setVisibility(TextView.GONE);
			holder.boxPicker.setVisibility(NumberPicker.GONE);
			holder.unitsLabel.setVisibility(TextView.GONE);
		}

		Integer quantity = quantities.get(product.getGuid());
		// Products not yet in the map start at zero.
		if (quantity == null)
			quantity = 0;

		// Old listeners are removed before the values are set, so any notification from setValue
		// cannot write this row's values under the GUID of the product a recycled view showed
		// before.
		holder.boxPicker.setOnValueChangedListener(null);
		holder.unitPicker.setOnValueChangedListener(null);

		if (product.isHasCrate() && product.getCrateQuantity() > 0) {
			// Example: 30 with crates of 12 shows 2 crates and 6 units.
			int boxes=quantity/product.getCrateQuantity();
			quantity-= product.getCrateQuantity() * boxes;
			holder.boxPicker.setValue(boxes);
			holder.boxPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener(){
				@Override
				public void onValueChanged(double newVal) {
					int total = product.isHasCrate() && product.getCrateQuantity() > 0 ? (int) (holder.boxPicker.getValue() * product.getCrateQuantity()) : 0;
					total+=(int)holder.unitPicker.getValue();
					// The total is stored even when it is zero, so a product touched through the
					// pickers keeps its key in the map.
					quantities.put(product.getGuid(),total);
				}
			});
		}

		// Without crates the unit picker shows the full quantity.
		holder.unitPicker.setValue(quantity.intValue());
		holder.unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener(){
			@Override
			public void onValueChanged(double newVal) {
				// Total equals crate picker times crate size plus unit picker, matching the split
				// done above.
				int total = product.isHasCrate() && product.getCrateQuantity() > 0 ? (int) (holder.boxPicker.getValue() * product.getCrateQuantity()) : 0;
				total+=(int)holder.unitPicker.getValue();
				quantities.put(product.getGuid(),total);
			}
		});

		return vResult;
	}

	class ViewHolder {
		TextView nameView;
		TextView unitsLabel;
		TextView boxSizeLabel;
		NumberPicker unitPicker;
		NumberPicker boxPicker;
	}
}
