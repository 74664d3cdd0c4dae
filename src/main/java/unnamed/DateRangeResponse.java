/*
 * Gson reply holding fromDate, toDate and a result string, each field carrying @Expose and its
 * JSON key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DateRangeResponse {
    @Expose
    @SerializedName("fromDate")
    public Date fromDate;

    @Expose
    @SerializedName("toDate")
    public Date toDate;

    @Expose
    @SerializedName("result")
    public String result;
}
