/*
 * Estimates stock weight from the last recorded stock count. Picked weight for the period since
 * and incoming transactions are added, and outgoing transactions are subtracted. Picking totals
 * come from PickingApi and are cached per date range in PickingTotalCache, then reused unless a
 * rebuild is forced. Report rows run in order: opening stock, picking, in transactions, out
 * transactions, estimate, then the supplied stock and its difference when one was given.
 */
package unnamed;

import android.text.TextUtils;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class StockEstimateHandler extends ExecutorHandler {

    private final PickingApi pickingSource;

    public StockEstimateHandler(Database database, PickingApi pickingSource) {
        super(database, false);
        this.pickingSource = pickingSource;
    }

    /**
     * Stores the full totals as exposed-field JSON under a fresh random GUID, with the current
     * time as updatedDate; pickingRow reports from the returned entry.
     */
    private PickingTotalCache savePicking(PickingTotals totals, DateOnly fromDate, DateOnly toDate) {
        PickingTotalCache cache = new PickingTotalCache();
        cache.guid = UUID.randomUUID();
        cache.fromDate = fromDate;
        cache.updatedDate = new Date();
        cache.toDate = toDate;
        cache.weight = totals.getWeight();
        cache.data = GsonUtils.toExposedJson(totals);
        executor.insert(cache);

        return cache;
    }

    private ReportEntry stockRow(Stock stock) {
        ReportEntry reportEntry = new ReportEntry();
        reportEntry.setGuid(stock.guid);
        reportEntry.setKind(ReportEntry.EntryKind.Stock);
        reportEntry.setDate(stock.date);
        // The label tells a start-of-day count, taken before that day's picking, from an
        // end-of-day count taken after it.
        reportEntry.setReference("Stock at " + LocaleDateFormats.formatDate(stock.date) + " " + (stock.isStartOfDay() ? "before picking" : "after picking"));
        reportEntry.setWeight(stock.getWeight());

        return reportEntry;
    }

    private ReportEntry transactionRow(StockTransaction transaction) {
        ReportEntry reportEntry = new ReportEntry();
        reportEntry.setGuid(transaction.guid);
        reportEntry.setKind(ReportEntry.EntryKind.StockTransaction);
        reportEntry.setDate(transaction.date);
        reportEntry.setReference(TextUtils.isEmpty(transaction.reference) ? transaction.getSigner().getName() : transaction.reference + " - " + transaction.getSigner().getName());
        // Outgoing weights are negated so the column reads as signed movements; for example, out
        // 200 shows as -200.
        reportEntry.setWeight(transaction.direction == Direction.In ? transaction.getWeight() : (0.0 - transaction.getWeight()));
        return reportEntry;
    }

    private ReportEntry pickingRow(boolean forceRebuild, DateOnly fromDate, DateOnly toDate) {
        PickingTotalCache cache;
        ReportEntry reportEntry = new ReportEntry();
        reportEntry.setDate(toDate);
        reportEntry.setKind(ReportEntry.EntryKind.Picking);
        // Only GUID, WEIGHT and UPDATEDDATE are selected, so the cached JSON is not loaded when an
        // entry is reused.
        List<PickingTotalCache> caches = executor.query(PickingTotalCache.class, "SELECT GUID, WEIGHT, UPDATEDDATE FROM PickingTotalCache where FROMDATE=? AND TODATE=? LIMIT 1", fromDate, toDate);
        if (caches.size() == 0) {
            cache = null;
        } else {
            cache = caches.get(0);
        }

        // If there is no cached data or the caller has explicitly requested a rebuild then do it
        if (forceRebuild || (cache == null)) {
            // Rebuild the picking information
            PickingTotals pickingSummary = pickingSource.getTotals(fromDate, toDate);
            // When the source returns null, any existing cache is left in place and the row is
            // returned with only its date and kind set.
            if (pickingSummary != null) {
                // Replace the old cache entry if there is one
                if (cache != null) {
                    // Deleting before inserting stops the range from holding a second cache row
                    // that the LIMIT 1 lookup could pick instead.
                    executor.delete(cache);
                }

                cache = savePicking(pickingSummary, fromDate, toDate);
                reportEntry.setEndDate(cache.updatedDate);
                reportEntry.setGuid(cache.guid);
                reportEntry.setWeight(pickingSummary.getWeight());
            }
        } else {
            reportEntry.setGuid(cache.guid);
            reportEntry.setWeight(cache.weight);
            reportEntry.setEndDate(cache.updatedDate);
        }

        return reportEntry;
    }


    protected EstimateResult buildEstimate(EstimateRequest request) {
        List<Stock> stocks;
        StockTransactionResult transactions;
        // Selects the opening count. With no target it takes the latest count overall. For a
        // start-of-day target it takes the latest count on an earlier date, and for an end-of-day
        // target the latest count on or before its date, excluding itself.
        if (request.getStock() == null) {
            stocks = executor.query(Stock.class, "SELECT * FROM Stock ORDER BY STK_DATE DESC, STK_START_OF_DAY ASC LIMIT 1");
        } else if (request.getStock().startOfDay) {
            stocks = executor.query(Stock.class, "SELECT * FROM Stock WHERE STK_DATE < ? ORDER BY STK_DATE DESC, STK_START_OF_DAY ASC LIMIT 1", new DateOnly(request.getStock().date));
        } else {
            stocks = executor.query(Stock.class, "SELECT * FROM Stock WHERE STK_DATE <= ? AND STK_GUID <> ? ORDER BY STK_DATE DESC, STK_START_OF_DAY ASC LIMIT 1", new DateOnly(request.getStock().date), request.getStock().guid);
        }

        // With no earlier count there is nothing to estimate from, so every result field is null.
        if (stocks.size() == 0) {
            return new EstimateResult(null, null, null, null);
        } else {
            List<ReportEntry> reportRows = new ArrayList<>();
            Stock lastStock = stocks.get(0);
            Stock stock = request.getStock();
            double estimate = lastStock.getWeight();
            Calendar fromDate = Calendar.getInstance();
            fromDate.setTime(lastStock.date);
            // An end-of-day count already reflects that day's picking, so the period starts the
            // next day: a count after picking on the 10th starts the period on the 11th.
            if (!lastStock.startOfDay) {
                fromDate.add(Calendar.DATE, 1);
            }

            Calendar toDate = Calendar.getInstance();
            if (stock == null) {
                // Set the end date to be the start of the current day
                toDate.setTime(new DateOnly(new Date()));
                toDate.set(Calendar.HOUR_OF_DAY, 0);
                toDate.set(Calendar.MINUTE, 0);
                toDate.set(Calendar.SECOND, 0);
                toDate.set(Calendar.MILLISECOND, 0);
            } else {
                toDate.setTime(stock.date);
                // A start-of-day target precedes that day's picking, so the period ends the day
                // before: a before-picking count on the 15th ends it on the 14th.
                if (stock.isStartOfDay()) {
                    toDate.add(Calendar.DATE, -1);
                }
            }

            DateOnly fromDateOnly = new DateOnly(fromDate.getTime());
            DateOnly toDateOnly = new DateOnly(toDate.getTime());

            // Now get the picking results
            reportRows.add(stockRow(lastStock));
            ReportEntry pickingEntry = pickingRow(request.getForceRebuild(), fromDateOnly, toDateOnly);
            // Picked weight is added. For example, opening 1000, picking 300, in 200 and out 150
            // give an estimate of 1350.
            estimate += pickingEntry.getWeight();
            reportRows.add(pickingEntry);

            // Get all stock in transactions for the period
            transactions = (StockTransactionResult) dispatchRequest(new StockTransactionRequest(fromDateOnly, toDateOnly, Direction.In));
            for (StockTransaction t : transactions.getTransactions()) {
                reportRows.add(transactionRow(t));
                estimate += t.getWeight();
            }

            // Add the outgoing transactions
            transactions = (StockTransactionResult) dispatchRequest(new StockTransactionRequest(fromDateOnly, toDateOnly, Direction.Out));
            for (StockTransaction t : transactions.getTransactions()) {
                reportRows.add(transactionRow(t));
                estimate -= t.getWeight();
            }

            // Estimate row
            ReportEntry estimateRow = new ReportEntry();
            estimateRow.setKind(ReportEntry.EntryKind.Estimate);
            estimateRow.setDate(new Date());
            estimateRow.setReference("Estimate");
            estimateRow.setWeight(estimate);
            reportRows.add(estimateRow);

            // Difference is the recorded weight minus the estimate, so counting 1300 against an
            // estimate of 1350 gives -50.
            if (request.getStock() != null) {
                stock = request.getStock();
                reportRows.add(stockRow(stock));
                ReportEntry differenceRow = new ReportEntry();
                differenceRow.setKind(ReportEntry.EntryKind.Difference);
                differenceRow.setDate(new Date());
                differenceRow.setReference("Difference");
                differenceRow.setWeight(request.getStock().weight - estimate);
                reportRows.add(differenceRow);
            }

            return new EstimateResult(reportRows, fromDate.getTime(), toDate.getTime(), lastStock);
        }
    }


    @Override
    protected BaseResult handleRequest(Request request) {
        return buildEstimate((EstimateRequest) request);
    }

}
