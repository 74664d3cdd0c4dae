/*
 * Holds the two text views of a list row.
 */
package unnamed;

import android.widget.TextView;

public class ItemViewHolder {
    TextView primaryText;
    TextView secondaryText;
}
