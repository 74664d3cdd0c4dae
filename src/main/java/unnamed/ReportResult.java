/*
 * Bundles a picking overview sheet with houses, pickers and products, each in a map keyed by GUID.
 * The fields are final, but the getters return the same maps, so callers share them and can still
 * change their contents.
 */
package unnamed;

import java.util.HashMap;
import java.util.UUID;

public class ReportResult extends BaseResult
{
    private final PickingOverview sheet;
    private final HashMap<UUID, House> houses;
    private final HashMap<UUID, Picker> pickers;
    private final HashMap<UUID, Product> products;
    
    public ReportResult(PickingOverview sheet, HashMap<UUID, House> houses,
            HashMap<UUID, Picker> pickers, HashMap<UUID, Product> products)
    {
        this.sheet = sheet;
        this.houses = houses;
        this.pickers = pickers;
        this.products = products;
    }
    public PickingOverview getSheet()
    {
        return sheet;
    }
    public HashMap<UUID, House> getHouses()
    {
        return houses;
    }
    public HashMap<UUID, Picker> getPickers()
    {
        return pickers;
    }
    public HashMap<UUID, Product> getProducts()
    {
        return products;
    }   
}
