/*
 * Reuses the base adapter's rows and only hides one view in each.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Contact list adapter that hides each row's contactInfo view. INVISIBLE keeps the view's space in
 * the row.
 */
public class ContactAdapter extends FilterableAdapter<Contact> {

    public ContactAdapter(Context context, List<Contact> contacts) {
        super(context, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // The base row must contain a contactInfo view. Otherwise findViewById returns null and
        // this line throws.
        convertView.findViewById(R.id.contactInfo).setVisibility(View.INVISIBLE);
        return convertView;
    }

}
