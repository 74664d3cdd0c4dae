/*
 * Gson-read picking overview for one date: per-house summaries, product totals, an update time and
 * a collector-total flag, under the keys shown.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class PickingOverview {
    /**
     * How this is parsed depends on the date format set on the Gson instance used.
     */
    @Expose()
    @SerializedName("updatedDate")
    private Date updatedDate;
    @Expose()
    @SerializedName("hasCollectorTotal")
    private boolean hasCollectorTotal;
    @Expose()
    @SerializedName("hse")
    private List<HouseSummary> houses;
    @Expose()
    @SerializedName("t")
    private List<ProductTotal> totals;

    public List<HouseSummary> getHouses() {
        return houses;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setHouses(List<HouseSummary> houses) {
        this.houses = houses;
    }

    public void setHasCollectorTotal(boolean hasCollectorTotal) {
        this.hasCollectorTotal = hasCollectorTotal;
    }

    public List<ProductTotal> getTotals() {
        return totals;
    }

    public void setTotals(List<ProductTotal> totals) {
        this.totals = totals;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public boolean getHasCollectorTotal() {
        return hasCollectorTotal;
    }

    /**
     * Sums each house's weight; a null or empty house list gives 0, and for example weights 12.5
     * and 7.5 give 20.0. A null entry in the list throws NullPointerException.
     */
    public double getTotalWeight() {
        if (houses == null) return 0;
        double weight = 0;
        for (HouseSummary house : houses) {
            weight += house.getWeight();
        }
        return weight;
    }
}
