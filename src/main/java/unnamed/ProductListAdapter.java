/*
 * Adapter for a list of picking records. Each row shows the record's comment, its quantity and an
 * action button. When crates are enabled, the quantity is split into full crates plus leftover
 * units. A click on any row's button reaches the listener with that row's record, but only if no
 * accepted click happened in the last two seconds.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	public interface OnItemClickedListener {
		void onItemClicked(PickingRecord item);
	}

	private final List<PickingRecord> items;
	private final OnItemClickedListener listener;
	private boolean unitsEnabled=true;
	private final NumberFormat numberFormat;
	/**
	 * Time of the last click that reached the listener; one field for the whole adapter, so the
	 * pause applies across all rows.
	 */
	private Date lastClickTime;

	ProductListAdapter(OnItemClickedListener listener, List<PickingRecord> items){
		this.items=items;
		this.listener = listener;
		numberFormat=NumberFormat.getIntegerInstance();
	}

	public void setUnitsEnabled(boolean enabled){
		unitsEnabled=enabled;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vResult = convertView;

		if (vResult==null){
			vResult = View.inflate(parent.getContext(), R.layout.product_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.nameView=vResult.findViewById(R.id.harvestName);
			holder.detailView=vResult.findViewById(R.id.harvestQuantity);
			holder.actionButton=vResult.findViewById(R.id.deleteHarvestButton);
			// One shared listener serves every row; it learns which record was clicked from the
			// button's tag set in getView.
			holder.actionButton.setOnClickListener(clickListener);
			vResult.setTag(holder);
		}

		final PickingRecord record = items.get(position);
		final Product product = record.product;
		final ViewHolder holder=(ViewHolder)vResult.getTag();

		holder.nameView.setText(record.getComment());
		// Re-tagged on every bind because a recycled view may still carry the record of the row it
		// showed before.
		holder.actionButton.setTag(record);

		if (record.getQuantity() > 0){
			// Crate split example: quantity 25 with 12 per crate gives boxes 2 and units 1, shown
			// as "2 x 12 + 1".
			if (unitsEnabled && product.isHasCrate() && product.getCrateQuantity() > 0){
				int qty=record.getQuantity();
				int boxes=qty/product.getCrateQuantity();
				int units= qty- product.getCrateQuantity() * boxes;
				holder.detailView.setText(String.format("%s x %s + %s", numberFormat.format(boxes), numberFormat.format(product.getCrateQuantity()),numberFormat.format(units)));
			} else {
				holder.detailView.setText(numberFormat.format(record.getQuantity()));
			}
		} else {
			// Zero or negative quantities show an empty detail instead of a number.
			holder.detailView.setText("");
		}

		return vResult;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Date now = new Date();
			if (lastClickTime != null) {
				double diff = now.getTime() - lastClickTime.getTime();
				// A second click within 2000 ms of the last accepted click is dropped, and
				// lastClickTime is not moved, so the pause counts from the accepted click.
				if (diff < 2000) {
					return;
				}
			}
			
			lastClickTime = new Date();
			
            PickingRecord pr = (PickingRecord)v.getTag();
            OnItemClickedListener listener = ProductListAdapter.this.listener;
            // Nothing is reported when no listener was given or the button has no record tag.
            if (listener != null && pr != null)
            	listener.onItemClicked(pr);
		}
	};

	class ViewHolder {
		TextView nameView;
		TextView detailView;
		ImageButton actionButton;
	}
}
