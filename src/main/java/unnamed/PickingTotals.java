/*
 * Totals over a date range as read from JSON: an overall weight and the per-product rows under
 * prds. The rows are PickingItem objects, which implement StockItem.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PickingTotals {
    @Expose()
    @SerializedName("weight")
    private double weight;
    @Expose()
    @SerializedName("prds")
    private List<PickingItem> products;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setProducts(List<PickingItem> products) {
        this.products = products;
    }

    public List<PickingItem> getProducts() {
        return products;
    }
}
