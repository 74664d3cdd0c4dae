/*
 * PackagingHireStockTransaction is one quantity moved in a direction, linking a packaging hire to
 * a stock entry.
 */
package unnamed;

import java.util.UUID;

@Table(name = "PackagingHireStockTransaction")
public class PackagingHireStockTransaction {
    @Column(name = "PHT_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "PHT_PAH_GUID")
    public UUID hireGuid;

    @Column(name = "PHT_STN_GUID")
    public UUID stockGuid;

    @Column(name = "PHT_DIRECTION")
    public String direction;

    @Column(name = "PHT_QUANTITY")
    public int quantity;
}
