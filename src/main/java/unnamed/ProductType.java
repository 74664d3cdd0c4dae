/*
 * Holds one product type entry for a farm (type name, code and description), keyed by guid,
 * through public fields only.
 */
package unnamed;

import java.util.UUID;

@Table(name = "ProductType")
public class ProductType {
    @Column(name = "PTT_GUID")
    @PrimaryKey
    public UUID guid;
    @Column(name = "PTT_FRM_GUID")
    public UUID farmGuid;
    @Column(name = "PTT_TYPE")
    public String type;
    @Column(name = "PTT_CODE")
    public String code;
    @Column(name = "PTT_DESCRIPTION")
    public String description;

}
