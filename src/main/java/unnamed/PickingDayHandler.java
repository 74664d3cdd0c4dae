/*
 * Produces a ReportResult for one day's picking. buildReport first asks loadOrCreateSheet for a
 * live overview, which also refreshes that day's cache row, and falls back to the cached JSON when
 * the API returns null. It then loads all pickers, houses and products into maps keyed by guid. It
 * writes names, sort numbers and crate sizes onto the overview's totals and lines and sorts them.
 * Finally it returns the overview together with the three maps.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Builds the picking overview for one day and fills in house, picker and product details for
 * display.
 */
public class PickingDayHandler extends ExecutorHandler {
    /**
     * This is the source of live overviews. When it returns null, the report can only come from
     * the cache table.
     */
    private final PickingApi pickingApi;

    public PickingDayHandler(Database executor, PickingApi pickingApi) {
        super(executor, false);
        this.pickingApi = pickingApi;
    }

    /**
     * Fetches the day's overview from the picking API. When one comes back, it is stored as JSON
     * in the cache table under the day, stamped with the retrieval time. Returns null when the API
     * has none.
     */
    private PickingOverview loadOrCreateSheet(PickingDayRequest request, DateOnly day) {
        // The API is called with the raw request date, while the cache row is keyed by the
        // DateOnly form of that date.
        PickingOverview value = pickingApi.getOverview(request.getDate());
        if (value != null) {
            PickingOverviewCache entry = new PickingOverviewCache();
            entry.date = day;
            entry.retrievedDate = new Date();
            // The overview and its cache row carry the same timestamp.
            value.setUpdatedDate(entry.retrievedDate);
            entry.data = GsonUtils.toExposedJson(value);
            // A lookup on the day key decides between update and insert, so each fetch overwrites
            // the row stored for that day.
            if (executor.findById(PickingOverviewCache.class, day) != null) executor.update(entry);
            else executor.insert(entry);
        }
        return value;
    }

    protected ReportResult buildReport(PickingDayRequest request) {
        PickingOverview value;
        HashMap<UUID, Picker> pickers;
        HashMap<UUID, House> houses;
        HashMap<UUID, Product> products;
        DateOnly day = new DateOnly(request.getDate());
        value = loadOrCreateSheet(request, day);
        // Falls back to the last cached copy for the day when the API returned nothing.
        if (value == null)
        {
            PickingOverviewCache cacheValue = executor.findById(PickingOverviewCache.class, day);
            if (cacheValue != null)
            {
                // The copy is deserialised from the JSON that loadOrCreateSheet wrote, so it
                // reflects the last successful fetch for this day.
                value = GsonUtils.fromJson(PickingOverview.class, cacheValue.data);
            }
        }
        // With no live or cached overview, every field of the result is null.
        if (value == null) {
            return new ReportResult(null, null, null, null);
        }

        pickers = new HashMap<>();
        houses = new HashMap<>();
        products = new HashMap<>();

        // Pickers, houses and products are keyed by guid so the lines below can be resolved
        // without further queries.
        PickerListResult pickerResult = (PickerListResult) dispatchRequest(new PickerListRequest(false));
        for (Picker item : pickerResult.getPickers())
        {
            pickers.put(item.guid, item);
        }
        // Each row is put into the map from the callback as the query maps it.
        executor.query(House.class, "SELECT * FROM House", new RowCallback<House>()
        {
            @Override
            public void onRow(House item)
            {
                houses.put(item.guid, item);
            }
        });

        executor.query(Product.class, "SELECT * FROM Product", new RowCallback<Product>()
        {
            @Override
            public void onRow(Product item)
            {
                products.put(item.guid, item);
            }
        });

        // Every total's product id must exist in the Product table. Any checked quantity above
        // zero marks the overview as having collector totals.
        for(ProductTotal total:value.getTotals())
        {
            Product product = products.get(total.getProductId());
            // Number, name and rank receive the product's sort order, name and crate quantity, and
            // the comparator below sorts on number.
            total.setNumber(product.sortOrder);
            total.setName(product.name);
            total.setRank(product.crateQuantity);
            if (total.getCheckedQty() > 0)
            {
                // Nothing here ever clears the flag, so a single checked total is enough to set
                // it.
                value.setHasCollectorTotal(true);
            }
        }
        // Orders by product sort order, ascending. Collections.sort is stable, so equal orders
        // keep their incoming order.
        Collections.sort(value.getTotals(), new Comparator<ProductTotal>()
        {
            @Override
            public int compare(ProductTotal a, ProductTotal b)
            {
                // Returns -1, 0 or 1 from a direct comparison. For example, numbers 3, 1 and 2
                // sort to 1, 2, 3.
                if (a.getNumber() == b.getNumber()) return 0;
                else if (a.getNumber() < b.getNumber()) return -1;
                return 1;
            }
        });

        for (HouseSummary summary:value.getHouses())
        {
            // Every house summary's house id must exist in the House table.
            House house = houses.get(summary.getHouseId());
            // The name set here is the key that the house sort below uses.
            summary.setName(house.getName());
            for(PickingLine line:summary.getProducts())
            {
                String desc;
                Product product = products.get(line.getProductId());
                // A line whose packer is not among the pickers shows "UNKNOWN" as its unit and an
                // empty description.
                Picker picker = pickers.get(line.getPackerId());
                // Lines reuse the product fields: number is the sort order, code is the product
                // name and rank is the crate quantity.
                line.setNumber(product.sortOrder);
                line.setCode(product.name);
                line.setRank(product.crateQuantity);
                if (picker != null)
                {
                    // Unit takes the picker's name, and the description takes the picker's
                    // sticker.
                    line.setUnit(picker.name);
                    desc = picker.sticker;
                }
                else
                {
                    line.setUnit("UNKNOWN");
                    desc = "";
                }
                line.setDescription(desc);
            }
            // Each house's own totals get the same product fields and ordering as the overview
            // totals, but they do not change hasCollectorTotal.
            for (ProductTotal total: summary.getTotals())
            {
                Product product = products.get(total.getProductId());
                total.setNumber(product.sortOrder);
                total.setName(product.name);
                total.setRank(product.crateQuantity);
            }

            Collections.sort(summary.getTotals(), new Comparator<ProductTotal>()
            {
                @Override
                public int compare(ProductTotal a, ProductTotal b)
                {
                    if (a.getNumber() == b.getNumber()) return 0;
                    if (a.getNumber() < b.getNumber()) return -1;
                    return 1;
                }
            });
        }

        // Houses are ordered by the names set above. A null name would throw.
        Collections.sort(value.getHouses(), new Comparator<HouseSummary>()
        {
            @Override
            public int compare(HouseSummary a, HouseSummary b)
            {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                return a.getName().compareTo(b.getName());
            }
        });

        // The lookup maps are returned so callers can resolve ids without querying again.
        return new ReportResult(value, houses, pickers, products);
    }


    @Override
    protected BaseResult handleRequest(Request request) {
        // Any request type other than PickingDayRequest throws ClassCastException at this cast.
        return buildReport((PickingDayRequest)request);
    }
}
