/*
 * Per-house entry of the picking overview, read by Gson from short JSON keys. name is the one
 * field without @Expose, so a Gson that filters on that annotation leaves it to setName.
 * PickingOverview.getTotalWeight sums the weight across houses.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

public class HouseSummary {
    @Expose
    @SerializedName("hse")
    private UUID houseId;
    private String name;
    @Expose
    @SerializedName("f")
    private int fillCount;
    @Expose
    @SerializedName("w")
    private double weight;
    @Expose
    @SerializedName("prd")
    private List<PickingLine> products;
    @Expose
    @SerializedName("t")
    private List<ProductTotal> totals;

    public UUID getHouseId() {
        return houseId;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setFillCount(int fillCount) {
        this.fillCount = fillCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProducts(List<PickingLine> products) {
        this.products = products;
    }

    public void setHouseId(UUID houseId) {
        this.houseId = houseId;
    }

    public int getFillCount() {
        return fillCount;
    }

    public void setTotals(List<ProductTotal> totals) {
        this.totals = totals;
    }

    public double getWeight() {
        return weight;
    }

    public List<PickingLine> getProducts() {
        return products;
    }

    public List<ProductTotal> getTotals() {
        return totals;
    }

    public String getName() {
        return name;
    }
}
