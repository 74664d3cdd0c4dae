/*
 * HouseCycle is one growing cycle in a house. It records fill, break and end dates, a per-year
 * sequence number, compost and casing details, spawn, area, yields, moisture, notes and a deleted
 * marker. Optional measurements use boxed types so they can be null.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.UUID;

@Table(name = "HouseCycle")
public class HouseCycle {

    @Column(name = "HCY_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "HCY_HSE_GUID")
    public UUID houseGuid;

    @Column(name = "HCY_FRM_GUID")
    public UUID farmGuid;

    @Column(name = "HCY_FILL_DATE")
    public DateOnly fillDate;

    /**
     * sequenceYear and sequence are separate primitive ints and default to 0 until set.
     */
    @Column(name = "HCY_SEQUENCE_YEAR")
    public int sequenceYear;

    @Column(name = "HCY_SEQUENCE")
    public int sequence;

    @Column(name = "HCY_BREAK_DATE")
    public DateOnly breakDate;

    @Column(name = "HCY_END_DATE")
    public DateOnly endDate;

    @Column(name = "HCY_COMPOST_WEIGHT")
    public Double compostWeight;

    @Column(name = "HCY_COMPOST_SUP_GUID")
    public UUID compostSupplierGuid;

    @Column(name = "HCY_COMPOST_SUPPLEMENT")
    public Boolean compostSupplement;

    @Column(name = "HCY_SPAWN")
    public String spawn;

    @Column(name = "HCY_CASING_SUP_GUID")
    public UUID casingSupplierGuid;

    @Column(name = "HCY_AREA")
    public int area;

    @Column(name = "HCY_TOTAL_YIELD")
    public Double totalYield;

    @Column(name = "HCY_NOTES")
    public String notes;

    @Column(name = "HCY_MOISTURE")
    public Double moisture;

    @Column(name = "HCY_TARGET_YIELD")
    public Double targetYield;

    /**
     * The deleted marker is stored as a String rather than a boolean.
     */
    @Column(name = "HCY_IS_DELETED")
    public String isDeleted;
}
