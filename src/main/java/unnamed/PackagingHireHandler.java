/*
 * Builds a packaging hire report for one stock transaction: its detail lines with products
 * attached, plus one summary row per packaging type. addHireLines lists the packagings returned by
 * dispatchRequest. For the transaction's hire movements, it maps each movement to a packaging
 * through the contact's hire records on the given date, recording quantities in as count and out
 * as total. A missing stock GUID, contact or date leaves rows holding names only.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PackagingHireHandler extends ExecutorHandler {

    public PackagingHireHandler(Database database) {
        super(database, true);
    }

    /**
     * Appends to the caller's list rather than returning one, adding exactly one entry per
     * packaging even when no movement matches.
     */
    private void addHireLines(UUID stockGuid, List<TransactionSummary> rows, UUID contractGuid, DateOnly date) {
        List<PackagingHireStockTransaction> packagingTransactions;
        // Without a stock GUID there are no hire movements to match, so every row keeps just its
        // GUID and name.
        if (stockGuid != null) {
            packagingTransactions = executor.query(PackagingHireStockTransaction.class, "SELECT * " +
                    " FROM PackagingHireStockTransaction " +
                    " where PHT_STN_GUID like ? ", stockGuid.toString().toUpperCase());
        } else {
            packagingTransactions = null;
        }

        PackagingResult packagings = (PackagingResult) dispatchRequest(new PackagingRequest(true));

        // Figure out the current packaging hire for the contract
        List<PackagingHire> packagingHires;
        if (contractGuid != null && date != null) {
            packagingHires = executor.query(PackagingHire.class, "SELECT * FROM PackagingHire where PAH_CON_GUID like ? AND PAH_DATE like ?", contractGuid, new DateOnly(date));
        } else {
            packagingHires = null;
        }

        for (Packaging packaging : packagings.getPackagings()) {
            TransactionSummary row = new TransactionSummary();
            row.guid = packaging.guid;
            row.name = packaging.description;
            rows.add(row);

            // Now process the packaging doing the math
            if (packagingTransactions != null) {
                for (PackagingHireStockTransaction transaction : packagingTransactions) {
                    UUID packagingGuid = null;
                    if (packagingHires != null) {
                        for (PackagingHire packagingHire : packagingHires) {
                            // A movement points at a hire record, not a packaging, and the hire
                            // record supplies the packaging GUID. Movements whose hire is not in
                            // this contact's list for the date are skipped.
                            if (packagingHire.guid.equals(transaction.hireGuid)) {
                                packagingGuid = packagingHire.packagingGuid;
                                break;
                            }
                        }
                    }

                    if (packagingGuid != null && packaging.guid.toString().toUpperCase().equalsIgnoreCase(packagingGuid.toString().toUpperCase())) {
                        boolean isIn = "I".equalsIgnoreCase(transaction.direction);
                        int quantity = transaction.quantity;
                        if (isIn) {
                            row.count = quantity;
                        } else {
                            row.total = quantity;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the transaction's detail lines ordered by pallet, then product order, attaching a
     * product from the product cache to each.
     */
    private List<StockTransactionDetail> loadDetails(PackagingHireRequest request) {
        // Products come from a map built once from the dispatched products result, so detail rows
        // need no per-row query. A product GUID absent from the map passes null to setProduct.
        ProductsRequest cacheRequest = new ProductsRequest(null, null);
        final HashMap<UUID, Product> products = ((ProductsResult) dispatchRequest(cacheRequest)).getById();
        String sql = "SELECT StockTransactionDetail.* FROM StockTransactionDetail" +
                " inner join Product on PRD_GUID=STD_PRD_GUID" +
                " where STD_STN_GUID=?" +
                " ORDER BY STD_PALLET, PRD_ORDER";
        return executor.query(StockTransactionDetail.class, sql,
                new RowCallback<StockTransactionDetail>() {
                    @Override
                    public void onRow(StockTransactionDetail entity) {
                        entity.setProduct(products.get(entity.getProductGuid()));
                    }
                }, request.getStockGuid());
    }

    /**
     * Details load only when a stock GUID is present, so the detail list is null otherwise; hire
     * rows are built either way.
     */
    protected PackagingHireResult buildHireReport(PackagingHireRequest request) {
        UUID stockGuid = request.getStockGuid();
        ArrayList<TransactionSummary> rows = new ArrayList<TransactionSummary>();

        // Get all of the details
        List<StockTransactionDetail> details = null;
        if (stockGuid != null) {
            details = loadDetails(request);
        }

        // Add the hire lines
        addHireLines(stockGuid, rows, request.getContactGuid(), request.getDate());

        // Return the transaction details plus the hire rows
        return new PackagingHireResult(details, rows);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return buildHireReport((PackagingHireRequest) request);
    }
}
