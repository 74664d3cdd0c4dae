/*
 * Packaging is a packaging type on a farm with a description, a unit cost and a hired marker
 * stored as a string.
 */
package unnamed;

import java.util.UUID;

@Table(name = "Packaging")
public class Packaging {
    @Column(name = "PAK_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "PAK_FRM_GUID")
    public UUID farmGuid;

    @Column(name = "PAK_DESCRIPTION")
    public String description;

    @Column(name = "PAK_COST")
    public double cost;

    @Column(name = "PAK_IS_HIRED")
    public String isHired;

    public Packaging(){

    }
}
