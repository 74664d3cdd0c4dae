/*
 * Records one stock count for a farm on a day, taken either before or after picking, with its
 * weight, notes and created and updated dates. Detail lines sit in an in-memory list that callers
 * fill through getDetails. toString shows the date in the device's short date format, followed by
 * whether the count came before or after picking.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@Table(name = "Stock")
public class Stock {

    /**
     * Built once, when the class first loads, from the Context found through ServiceLocatorHolder.
     * If that lookup throws, loading Stock fails with ExceptionInInitializerError.
     */
    private static java.text.DateFormat dateFormat = DateFormat.getDateFormat(ServiceLocatorHolder.getInstance().lookup(Context.class));

    @Column(name = "STK_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "STK_FRM_GUID")
    public UUID farmGuid;
    @Column(name = "STK_DATE")
    public DateOnly date;
    @Column(name = "STK_START_OF_DAY")
    public boolean startOfDay;
    @Column(name = "STK_CREATED_DATE")
    public Date createdDate;
    @Column(name = "STK_UPDATED_DATE")
    public Date updatedDate;
    @Column(name = "STK_WEIGHT")
    public double weight;
    @Column(name = "STK_NOTES")
    public String notes;
    /**
     * Has no column name. The list starts empty and is never replaced, and getDetails hands out
     * the list itself, so additions made through it stay on this object.
     */
    private final List<StockDetail> details = new ArrayList<>();

    public List<StockDetail> getDetails() {
        return details;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setDate(DateOnly date) {
        this.date = date;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public void setStartOfDay(boolean startOfDay) {
        this.startOfDay = startOfDay;
    }

    public UUID getGuid() {
        return guid;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public UUID getFarmGuid() {
        return farmGuid;
    }

    public DateOnly getDate() {
        return date;
    }

    public boolean isStartOfDay() {
        return startOfDay;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public double getWeight() {
        return weight;
    }

    public String getNotes() {
        return notes;
    }

    @Override
    public String toString() {
        // For a start-of-day count the text ends in " before picking", otherwise in " after
        // picking". The format call receives the DateOnly directly, which works because DateOnly
        // is a Date subtype (StockTransaction.getDate returns one as a Date).
        return dateFormat.format(date) + (startOfDay ? " before picking" : " after picking");
    }
}
