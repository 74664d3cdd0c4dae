/*
 * Builds a stock valuation report for a ReportFilterRequest from committed stock, a cached picking
 * total, incoming and outgoing transactions and, optionally, planned stock. handleRequest casts
 * the request and calls buildReport. buildReport loads the product map and runs each source pass
 * over a shared map and list, so a product seen in any pass has a single PickingCounts entry. It
 * then works out verified and rejected for each product, adds them into the summary rows and sorts
 * those rows by label.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Merges several stock sources into one PickingCounts per product GUID, then turns them into
 * label-sorted CountSummary rows, one per product or one per system code.
 */
public class StockValuationHandler extends ExecutorHandler {

    public StockValuationHandler(Database database) {
        super(database, true);
    }

    /**
     * The new entry goes into both the map and the list. Later passes find it by GUID, and the
     * final loop visits each product exactly once, in first-seen order. The product is null when
     * the GUID is not a key of products.
     */
    private PickingCounts createCount(HashMap<UUID, Product> products, HashMap<UUID, PickingCounts> results, ArrayList<PickingCounts> values, UUID productGuid) {
        PickingCounts result;
        result = new PickingCounts();
        result.setGuid(productGuid);
        result.setProduct(products.get(productGuid));
        values.add(result);
        results.put(productGuid, result);
        return result;
    }

    /**
     * Adds each planned quantity to the damaged counter. Repeated GUIDs accumulate.
     */
    private void addPlannedQuantities(StockDetailResult plannedResult, HashMap<UUID, Product> products, HashMap<UUID, PickingCounts> results, ArrayList<PickingCounts> values) {
        for (StockDetail plannedItem : plannedResult.getDetails()) {
            PickingCounts result;
            UUID productGuid = plannedItem.productGuid;
            // A GUID seen in an earlier pass reuses that pass's entry. For example, a product with
            // committed 10 and planned 4 ends with ordered 10 and damaged 4 on one object.
            if (!results.containsKey(productGuid)) {
                result = createCount(products, results, values, productGuid);
            } else {
                result = results.get(productGuid);
            }
            result.setDamaged(result.getDamaged() + plannedItem.quantity);
        }
    }

    /**
     * Adds the summed outgoing transaction quantities for the range to each product's missing
     * counter.
     */
    private void addOutgoingQuantities(Date from, Date to, HashMap<UUID, Product> products, HashMap<UUID, PickingCounts> results, ArrayList<PickingCounts> values) {
        // Both date bounds are inclusive, and the query yields one summed row per product.
        List<ProductQuantityRow> transactionRows = executor.query(ProductQuantityRow.class, "SELECT STD_PRD_GUID as [ProductGuid], SUM(STD_QUANTITY) as [Quantity] FROM StockTransactionDetail " +
                "\tINNER JOIN StockTransaction on STN_GUID = STD_STN_GUID " +
                " WHERE STN_DATE >=? AND STN_DATE <=? AND STN_DIRECTION=? " +
                " GROUP BY STD_PRD_GUID", from, to, Direction.Out);

        // A product with no outgoing transactions in the range gets no row here, and its missing
        // counter is left unchanged.
        for (ProductQuantityRow row : transactionRows) {
            PickingCounts result;
            UUID productGuid = row.productGuid;
            if (!results.containsKey(productGuid)) {
                result = createCount(products, results, values, productGuid);
            } else {
                result = results.get(productGuid);
            }
            result.setMissing(result.getMissing() + row.quantity);
        }
    }

    /**
     * Adds committed stock quantities to the ordered counter. Repeated GUIDs accumulate.
     */
    private void addCommittedQuantities(StockDetailResult committedResult, HashMap<UUID, Product> products, HashMap<UUID, PickingCounts> results, ArrayList<PickingCounts> values) {
        for (StockDetail committedItem : committedResult.getDetails()) {
            PickingCounts result;
            UUID productGuid = committedItem.productGuid;
            if (!results.containsKey(productGuid)) {
                result = createCount(products, results, values, productGuid);
            } else {
                result = results.get(productGuid);
            }
            result.setOrdered(result.getOrdered() + committedItem.quantity);
        }
    }

    /**
     * Same query as addOutgoingQuantities but for Direction.In. The sums go into picked, which
     * addPickingQuantities also adds to.
     */
    private void addIncomingQuantities(Date from, Date to, HashMap<UUID, Product> products, HashMap<UUID, PickingCounts> results, ArrayList<PickingCounts> values) {
        List<ProductQuantityRow> transactionRows = executor.query(ProductQuantityRow.class, "SELECT STD_PRD_GUID as [ProductGuid], SUM(STD_QUANTITY) as [Quantity] FROM StockTransactionDetail " +
                "\tINNER JOIN StockTransaction on STN_GUID = STD_STN_GUID " +
                " WHERE STN_DATE >=? AND STN_DATE <=? AND STN_DIRECTION=? " +
                " GROUP BY STD_PRD_GUID", from, to, Direction.In);

        // These sums go into picked, the same counter the cached picking totals add to.
        for (ProductQuantityRow row : transactionRows) {
            PickingCounts result;
            UUID productGuid = row.productGuid;
            if (!results.containsKey(productGuid)) {
                result = createCount(products, results, values, productGuid);
            } else {
                result = results.get(productGuid);
            }
            result.setPicked(result.getPicked() + row.quantity);
        }
    }

    /**
     * Reads only a cached picking total for exactly this from/to pair. When no cache row exists,
     * nothing is added and nothing is rebuilt.
     */
    private void addPickingQuantities(Date from, Date to, HashMap<UUID, Product> products, HashMap<UUID, PickingCounts> results, ArrayList<PickingCounts> values) {
        // A match needs from and to equal to the stored dates. With LIMIT 1 the list holds at most
        // one row, so size() == 1 means a cache row exists.
        List<PickingTotalCache> caches = executor.query(PickingTotalCache.class, "SELECT * FROM PickingTotalCache where FROMDATE=? AND TODATE=? LIMIT 1", from, to);
        if (caches != null && caches.size() == 1) {
            // The row's data holds the totals as JSON. A null parse result or a null product list
            // adds nothing.
            PickingTotals pickingTotals = GsonUtils.fromJson(PickingTotals.class, caches.get(0).data);
            if (pickingTotals != null && pickingTotals.getProducts() != null) {
                for (StockItem pickedItem : pickingTotals.getProducts()) {
                    PickingCounts result;
                    UUID productGuid = pickedItem.getProductGuid();
                    if (!results.containsKey(productGuid)) {
                        result = createCount(products, results, values, productGuid);
                    } else {
                        result = results.get(productGuid);
                    }
                    // Cached picking and incoming transaction quantities add together. For
                    // example, 5 from the cache and 3 incoming give picked 8.
                    result.setPicked(result.getPicked() + pickedItem.getQuantity());
                }
            }
        }
    }

    /**
     * Each add pass may create entries, so the order of the calls sets the order of values. That
     * order picks which product creates a shared summary, and which equal labels come first after
     * the stable sort.
     */
    protected StockValuationResult buildReport(ReportFilterRequest request) {
        // Products keyed by GUID. A GUID that any later pass finds without a match here gets a
        // null product, and its entry is skipped when the rows are built.
        HashMap<UUID, Product> products = ((ProductsResult) dispatchRequest(new ProductsRequest(null, null))).getById();
        HashMap<UUID, PickingCounts> results = new HashMap<>();
        ArrayList<PickingCounts> values = new ArrayList<PickingCounts>();
        // The opening stock's details feed the ordered counter through addCommittedQuantities.
        StockDetailResult committedResult = (StockDetailResult) dispatchRequest(new StockDetailRequest(request.getOpeningStockId()));
        addCommittedQuantities(committedResult, products, results, values);
        addPickingQuantities(request.getFrom(), request.getTo(), products, results, values);
        addIncomingQuantities(request.getFrom(), request.getTo(), products, results, values);
        addOutgoingQuantities(request.getFrom(), request.getTo(), products, results, values);

        // Planned quantities are added only when a selected stock id is given.
        if (request.getSelectedStockId() != null) {
            // The selected stock's details feed the damaged counter.
            StockDetailResult plannedResult = (StockDetailResult) dispatchRequest(new StockDetailRequest(request.getSelectedStockId()));
            addPlannedQuantities(plannedResult, products, results, values);
        }

        HashMap<String, ProductType> types;
        // Product types are only needed when rows are grouped by system code.
        if (request.isActiveOnly()) {
            // Types keyed by code. Each product's systemCode is looked up here to find the label
            // of its group.
            types = ((ProductTypeResult) dispatchRequest(new ProductTypeRequest("P"))).getByCode();
        } else {
            types = null;
        }

        // Generate the final list of rows
        List<CountSummary> items = new ArrayList<>();
        CountSummary item;
        HashMap<String, CountSummary> summaries = new HashMap<>();
        for (PickingCounts totals : values) {
            // A product that is not in the product cache has no row, as the inner join on Product
            // leaves its stock detail lines out.
            if (totals.getProduct() == null) {
                continue;
            }
            // verified = ordered + picked - missing, e.g. 10 + 5 - 3 = 12.
            totals.setVerified(totals.getOrdered() + totals.getPicked() - totals.getMissing());
            // rejected = damaged - verified, e.g. 20 - 12 = 8. It is only set when not all
            // products are requested.
            if (!request.isAllProducts()) {
                // When all products are requested this step is skipped, so getRejected below
                // returns whatever value the entry already held.
                totals.setRejected(totals.getDamaged() - totals.getVerified());
            }

            // The first product of a system code sets the label and picked. Later products with
            // that code only add their counts. The label falls back to the product name when no
            // type matches.
            if (request.isActiveOnly()) {
                // Rows are grouped by systemCode. HashMap allows a null key, so all products
                // without a system code share one row.
                item = summaries.get(totals.getProduct().systemCode);
                if (item == null) {
                    ProductType type = types != null ? types.get(totals.getProduct().systemCode) : null;
                    item = new CountSummary();
                    item.label = type != null ? type.description : totals.getProduct().getName();
                    // picked is the crate quantity for crated products, otherwise 1.
                    item.picked = totals.getProduct().hasCrate ? totals.getProduct().crateQuantity : 1;
                    summaries.put(totals.getProduct().systemCode, item);
                    items.add(item);
                }
            } else {
                item = new CountSummary();
                item.label = totals.getProduct().getName();
                // Each product gets its own row, with the same picked rule as the grouped branch.
                item.picked = totals.getProduct().hasCrate ? totals.getProduct().crateQuantity : 1;
                items.add(item);
            }

            // Now add product counts
            item.ordered += totals.getDamaged();
            // Each summary field is fed from a differently named counter: ordered from damaged,
            // verified from rejected, missing from verified.
            item.verified += totals.getRejected();
            item.missing += totals.getVerified();
        }

        // Collections.sort is stable, so rows with equal labels keep their first-seen order.
        Collections.sort(items, new Comparator<CountSummary>() {
            private int byLabel(CountSummary item1, CountSummary item2) {
                return item1.label.compareTo(item2.label);
            }

            @Override
            public int compare(CountSummary item1, CountSummary item2) {
                return byLabel(item1, item2);
            }
        });

        return new StockValuationResult(items);
    }


    @Override
    protected BaseResult handleRequest(Request request) {
        // Throws ClassCastException for any request that is not a ReportFilterRequest.
        return buildReport((ReportFilterRequest) request);
    }

    /**
     * The DbColumn names must match the aliases ProductGuid and Quantity in the grouped SUM
     * queries.
     */
    public static class ProductQuantityRow {
        @Column(name = "ProductGuid")
        public UUID productGuid;
        @Column(name = "Quantity")
        public int quantity;
    }
}
