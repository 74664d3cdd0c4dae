/*
 * Per-product totals from JSON, pairing a picked quantity (pqty) with a checked quantity (cqty)
 * for the product id in prd. name, rank and number have no JSON mapping and are set by code.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class ProductTotal {
    @Expose
    @SerializedName("prd")
    private UUID productId;
    private String name;
    private int rank;
    private int number;
    /**
     * Both quantities are ints defaulting to 0, so a key absent from the JSON reads as zero, not
     * as missing.
     */
    @Expose
    @SerializedName("pqty")
    private int pickedQty;
    @Expose
    @SerializedName("cqty")
    private int checkedQty;

    public UUID getProductId() {
        return productId;
    }

    public void setPickedQty(int pickedQty) {
        this.pickedQty = pickedQty;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public int getPickedQty() {
        return pickedQty;
    }

    public void setCheckedQty(int checkedQty) {
        this.checkedQty = checkedQty;
    }

    public int getCheckedQty() {
        return checkedQty;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }
}
