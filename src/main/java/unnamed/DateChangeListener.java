/*
 * Callback that receives the newly selected date when it changes.
 */
package unnamed;

import java.util.Date;

public interface DateChangeListener {
    void onDateChanged(Date newDate);
}
