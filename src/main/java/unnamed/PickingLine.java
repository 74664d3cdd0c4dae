/*
 * One product row within a house's picking summary. Gson maps prd, qty and pkr from JSON; code,
 * description, unit, rank and number are filled by setters and default to null or 0.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class PickingLine {
    /**
     * Uses the same prd key and UUID type as the product ids in ProductTotal and PickingItem.
     */
    @Expose
    @SerializedName("prd")
    private UUID productId;
    private String code;
    private String description;
    private String unit;
    /**
     * Plain ints, so an unset value reads as 0 and cannot be told apart from a real 0.
     */
    private int rank;
    private int number;
    @Expose
    @SerializedName("qty")
    private int quantity;
    @Expose
    @SerializedName("pkr")
    private UUID packerId;

    public UUID getPackerId() {
        return packerId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPackerId(UUID packerId) {
        this.packerId = packerId;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getNumber() {
        return number;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }

    public int getRank() {
        return rank;
    }
}
