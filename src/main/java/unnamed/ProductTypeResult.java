/*
 * Holds the filtered product types both as a list in table order and as a map for label lookups.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;

public class ProductTypeResult extends BaseResult
{
    private List<ProductType> productTypes;
    /**
     * Keyed by ProductType.code. PickingReportHandler looks entries up using product system codes.
     */
    private HashMap<String, ProductType> byCode;
    public ProductTypeResult( List<ProductType> productTypes,
            HashMap<String, ProductType> byCode)
    {
        this.productTypes = productTypes;
        this.byCode = byCode;
    }
    public List<ProductType> getProductTypes()
    {
        return productTypes;
    }
    public HashMap<String, ProductType> getByCode()
    {
        return byCode;
    }
    
}
