/*
 * Formats dates and times with the device user's short date and time formats. Each formatter is
 * built on first use from the Context found in the service locator and then cached in a static
 * field for the life of the process. Later changes to the user's settings are not picked up.
 */
package unnamed;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

public class LocaleDateFormats {

    private static DateFormat dateFormat;
    private static DateFormat timeFormat;

    public static String formatDate(Date dateCreated) {

        if (dateFormat == null) {
            final Context context = ServiceLocatorHolder.getInstance().lookup(Context.class);
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
        }

        return dateFormat.format(dateCreated);
    }

    public static String formatTime(Date time) {

        if (timeFormat == null)
        {
            final Context context = ServiceLocatorHolder.getInstance().lookup(Context.class);
            timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        }

        return timeFormat.format(time);
    }
}
