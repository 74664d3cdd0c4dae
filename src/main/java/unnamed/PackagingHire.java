/*
 * PackagingHire is one day's hired-packaging stock for a contact and packaging type. It holds the
 * opening balance, quantities in and out, and the closing balance. The packaging and date fields
 * are marked @Unique.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.List;
import java.util.UUID;

@Table(name = "PackagingHire")
public class PackagingHire {

    @Column(name = "PAH_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "PAH_FRM_GUID")
    public UUID farmGuid;

    @Column(name = "PAH_CON_GUID")
    public UUID contactGuid;

    @Column(name = "PAH_PAK_GUID") @Unique
    public UUID packagingGuid;

    @Column(name = "PAH_DATE") @Unique
    public DateOnly date;

    @Column(name = "PAH_BALANCE_OPENING")
    public int openingBalance;

    @Column(name = "PAH_QUANTITY_IN")
    public int quantityIn;

    @Column(name = "PAH_QUANTITY_OUT")
    public int quantityOut;

    @Column(name = "PAH_BALANCE_CLOSING")
    public int closingBalance;

    /**
     * Not column-annotated, and null until a caller assigns a list.
     */
    @Transient
    public List<PackagingHireStockTransaction> transactions;
}
