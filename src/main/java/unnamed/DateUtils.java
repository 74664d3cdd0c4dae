/*
 * Parses date strings by trying a fixed list of UK-locale patterns in order, and formats dates as
 * ISO-style local timestamps. The static block fills parseFormats once. tryParse walks the list
 * and stops at the first pattern that parses, and parseDate wraps it and throws when no pattern
 * matches. Formatting and startOfDay work in the default time zone.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {

    /**
     * Order matters: SimpleDateFormat.parse accepts a leading match, so a full date-time string
     * placed after "yyyy-MM-dd" would match that pattern and lose its time part; the specific
     * patterns therefore come first.
     */
    private static List<DateFormat> parseFormats = new ArrayList<>();

    static {
        parseFormats.add(createFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ"));
        parseFormats.add(createFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"));
        parseFormats.add(createFormat("yyyy-MM-dd'T'HH:mm:ss"));

        parseFormats.add(createFormat("dd/MM/yyyy HH:mm:ss"));

        parseFormats.add(createFormat("HH:mm:ss.SSSZZ"));
        parseFormats.add(createFormat("HH:mm:ssZZ"));

        parseFormats.add(createFormat("yyyy-MM-dd"));
        parseFormats.add(createFormat("dd/MM/yyyy"));

        parseFormats.add(createFormat("HH:mm:ss"));
        parseFormats.add(createFormat("HH:mm"));
    }

    public static String formatDateTime(Date date) {
        return createFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    public static Date parseDate(String input) {
        final Holder<Calendar> calendar = new Holder<>();
        if (tryParse(input, calendar)) {
            return calendar.getValue().getTime();
        }

        // The exception message is the unparsed input itself.
        throw new RuntimeException(input);
    }

    public static boolean tryParse(String input, Holder<Calendar> holder) {

        Calendar calendar = Calendar.getInstance();

        // A failing pattern throws and is skipped; false is returned only after all ten fail, and
        // in that case the holder is left untouched.
        for (DateFormat format : parseFormats) {
            try {
                final Date date = format.parse(input);
                calendar.setTime(date);
                holder.setValue(calendar);
                return true;
            } catch (Exception ex) {

            }
        }

        return false;
    }

    public static String formatIsoDateTime(Date date)
    {
        // Gives the same output as formatDateTime.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK).format(date);
    }

    private static SimpleDateFormat createFormat(String format)
    {
        return new SimpleDateFormat(format, Locale.UK);
    }

    public static Date startOfDay(Date date)
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static String formatStartOfDay(Date date) {
        // The time part is a quoted literal, so the string always shows midnight, while the date
        // stays the local date of the given instant.
        return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.UK).format(date);
    }
}
