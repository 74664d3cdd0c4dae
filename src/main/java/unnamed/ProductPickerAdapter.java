/*
 * Adapter that lets the user edit the quantity of each picking record with number pickers. It can
 * narrow the list to records whose comment contains a search text. For products sold in crates,
 * one picker holds whole crates and another the leftover units. Every picker change recomputes the
 * total, writes it into the record and notifies the listener, which must not be null.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornemex.farmmanager.ui.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class ProductPickerAdapter extends BaseAdapter {
	
	public interface OnItemChangedListener {
		void onItemChanged(PickingRecord item);
	}
	
	private boolean unitsEnabled=true;
	private final List<PickingRecord> items;
	/**
	 * Holds the matches of the last non-empty filter; it is only read while filtering is true.
	 */
	private final List<PickingRecord> filteredItems = new ArrayList<PickingRecord>();
	private final OnItemChangedListener listener;
	private boolean filtering;
	
	public ProductPickerAdapter(OnItemChangedListener listener, List<PickingRecord> items){
		this.items=items;
		this.listener = listener;
	}
	
	public void applyFilter(String filter) {
		try {
			// A null or empty filter turns filtering off, so the full list is shown again.
			this.filtering = filter != null && filter.length() > 0;
			filteredItems.clear();
			
			if (!this.filtering)
				return;
			
            for (PickingRecord c: items) {
            	// Case-sensitive substring match on the record comment.
            	if (c.getComment().contains(filter))
            		filteredItems.add(c);
            }
		}
		finally {
			// Runs in finally so that the list is redrawn on the early return when the filter is
			// cleared as well as after a match pass.
			notifyDataSetChanged();
		}		
	}
	
	public void setUnitsEnabled(boolean enabled){
		unitsEnabled=enabled;
	}

	@Override
	public int getCount() {
		// Count, item and view all read from the same list, chosen by filtering, so positions stay
		// consistent with each other.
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
		
		final PickingRecord pickingRecord = (filtering ? filteredItems : items).get(position);
		final Product product = pickingRecord.product;
		final ViewHolder holder = (ViewHolder)vResult.getTag();
		
		holder.nameView.setText(pickingRecord.getComment());
		
		// Crate mode needs units enabled, a product flagged as having crates and a crate size
		// above zero; otherwise only the unit picker stays visible.
		if (unitsEnabled && product.isHasCrate() && product.getCrateQuantity()>0){
			holder.boxSizeLabel.setVisibility(TextView.VISIBLE);
			holder.boxPicker.setVisibility(NumberPicker.VISIBLE);
			holder.unitsLabel.setVisibility(TextView.VISIBLE);
			holder.boxSizeLabel.setText("x"+Integer.toString(product.getCrateQuantity()));
		} else {
			holder.boxSizeLabel.setVisibility(TextView.GONE);
			holder.boxPicker.setVisibility(NumberPicker.GONE);				
			holder.unitsLabel.setVisibility(TextView.GONE);
		}
				
		int quantity = pickingRecord.getQuantity();
		
		// Listeners are detached before the values are set, so any change notification from
		// setValue cannot reach closures bound to the record this recycled view showed before.
		holder.boxPicker.setOnValueChangedListener(null);
		holder.unitPicker.setOnValueChangedListener(null);
		
		if (unitsEnabled && product.isHasCrate() && product.getCrateQuantity() > 0) {				
			// Example: quantity 25 with crates of 12 sets the crate picker to 2 and leaves 1 for
			// the unit picker.
			int boxes=quantity/product.getCrateQuantity();
			quantity-= product.getCrateQuantity() * boxes;
			holder.boxPicker.setValue(boxes);
			holder.boxPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener(){
				@Override
				public void onValueChanged(double newVal) {
					// The total is rebuilt from both pickers, not from newVal: 2 crates of 12 plus
					// 1 unit stores 25 in the record.
					int total = product.isHasCrate() && product.getCrateQuantity() > 0 ? (int) (holder.boxPicker.getValue() * product.getCrateQuantity()) : 0;
					total+=(int)holder.unitPicker.getValue();
					pickingRecord.setQuantity(total);
					listener.onItemChanged(pickingRecord);
				}
			});
		}	
		
		// In non-crate mode the unit picker holds the whole quantity.
		holder.unitPicker.setValue(quantity);
		holder.unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener(){
			@Override
			public void onValueChanged(double newVal) {
				// Same computation as the crate listener, so either picker leaves the record with
				// crates times crate size plus units.
				int total = product.isHasCrate() && product.getCrateQuantity() > 0 ? (int) (holder.boxPicker.getValue() * product.getCrateQuantity()) : 0;
				total+=(int)holder.unitPicker.getValue();
				pickingRecord.setQuantity(total);
				listener.onItemChanged(pickingRecord);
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
