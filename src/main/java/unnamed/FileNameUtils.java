/*
 * Builds a file name for a stock transaction from its reference, date and signer name, removes
 * characters that are unsuitable in file names, and limits the result to 120 characters.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;

public class FileNameUtils {

    public static String transactionFileName(StockTransaction transaction) {
        // yyyyMMdd in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String fileName = "Transaction_" + transaction.reference + "_" + sdf.format(transaction.date) + "_" + transaction.getSigner().name;
        fileName = sanitizeFileName(fileName);

        // The cut happens after sanitising, so the limit counts only the characters kept.
        if (fileName.length() > 120) {
            fileName = fileName.substring(0, 120);
        }

        return fileName;
    }

    public static String sanitizeFileName(String name) {

        char sep = File.separatorChar;
        int size = name.length();
        StringBuilder buffer = new StringBuilder(size);
        char c;

        for (int i = 0; i < size; ++i) {

            c = name.charAt(i);

            // skip spaces and control characters. skip first char if a period.
            if ((c > 32) && (c < 127)) {

                // Only a period at index 0 is dropped, so "..x" becomes ".x".
                if ((c != sep) && ((c != '.') || (i != 0))) {

                    buffer.append(c);
                }
            }
        }
        return buffer.toString();
    }
}
