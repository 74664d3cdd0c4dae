/*
 * Builds CountSummary report lines for one of three modes: cached picking totals for an exact date
 * range, packaging-hire details, or stock details. The data for each mode comes from dispatched
 * requests. When includeZero is set, items are grouped per product system code and labelled from
 * the type "P" product types. Otherwise there is one line per item, labelled with the product
 * name. The lines are then sorted by label. A mode outside the three leaves the result null.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import unnamed.ReportEntry.EntryKind;

public class PickingReportHandler extends ExecutorHandler
{
	
	public PickingReportHandler(Database executor)
	{
		super(executor, true);
	}

	


	/**
	 * Reads precomputed totals for exactly this from/to range. With no cached row, the result's
	 * lines stay null. Items whose product is not in the map are left out, as the inner joins on
	 * Product leave such lines out of the other modes.
	 */
	private ReportLines buildPickingReport(UUID productId, HashMap<UUID, Product> productMap, DateOnly from, DateOnly to, boolean includeZero, HashMap<String, ProductType> typeMap)
	{
		ReportLines result = new ReportLines();
		String sql = "SELECT * FROM PickingTotalCache where FROMDATE=? AND TODATE=? LIMIT 1";
		List<PickingTotalCache> cacheValues = executor.query(PickingTotalCache.class, sql, from, to);
		if (cacheValues != null && cacheValues.size() == 1)
		{
			List<StockItem> lines = new ArrayList<StockItem>();
			PickingTotalCache cache = cacheValues.get(0);
			
			
			// A cached row whose data parses to nothing still produces an empty, non-null line
			// list.
			PickingTotals data = GsonUtils.fromJson(PickingTotals.class, cache.data);
			if (data != null && data.getProducts() != null)
			{
				for (StockItem item:data.getProducts() )
				{
					Product product = productMap.get(item.getProductGuid());
					item.setProduct(product);
					if (product != null)
					{
						// The crate size shown on each line is taken from the product, not from
						// the cached data.
						item.setCrateSize(Integer.valueOf(product.getCrateQuantity()));
						lines.add(item);
					}
				}
			}
			result.setLines(toReportLines(lines, includeZero, typeMap));
		}
		
		return result;
	}
	
	/**
	 * loadReport passes null for contractId and day, so the hire request is driven by productId
	 * alone.
	 */
	private ReportLines buildTransactionReport(UUID productId, HashMap<UUID, Product> productMap, UUID contractId, DateOnly day, boolean includeZero, HashMap<String, ProductType> typeMap )
	{
		ReportLines result = new ReportLines();

		PackagingHireResult hireResult = (PackagingHireResult)dispatchRequest(new PackagingHireRequest(productId, contractId, day));
		List<StockItem> items = new ArrayList<StockItem>(hireResult.getDetails());
		result.setLines(toReportLines(items, includeZero, typeMap));
		return result;
	}
	
	private ReportLines buildStockReport(UUID productId, HashMap<UUID, Product> productMap, boolean includeZero, HashMap<String, ProductType> typeMap)
	{
		ReportLines result = new ReportLines();
		// The details are StockDetail rows that already have their Product attached by
		// StockDetailHandler.
		StockDetailResult detailResult = (StockDetailResult)dispatchRequest(new StockDetailRequest(productId));
		List<StockItem> items = new ArrayList<StockItem>(detailResult.getDetails());
		result.setLines(toReportLines(items, includeZero, typeMap));
		return result;
	}
	
	/**
	 * Passing null for both filters returns every product, active or not, keyed by GUID.
	 */
	private HashMap<UUID, Product> getProductMap()
	{
		return ((ProductsResult)dispatchRequest(new ProductsRequest(null,null))).getById();
		
	}
	
	/**
	 * Produces one summary per product system code, in first-seen order. The label is the type
	 * description, or the first item's product name when no type matches. Quantities are summed
	 * into ordered: two items with the same code and quantities 3 and 5 give one line with ordered
	 * 8.
	 */
	private List<CountSummary> groupByProduct(List<StockItem> items, HashMap<String, ProductType> typeMap)
	{
		HashMap<String, CountSummary> map = new HashMap<String, CountSummary>();
		CountSummary summary;
		ProductType prdType;
		List<CountSummary> result = new ArrayList<CountSummary>();
		
		for (StockItem item:items)
		{			
			summary = map.get(item.getProduct().systemCode);
			if (summary == null)
			{
				// typeMap is only non-null when includeZero is set, and that is the only path that
				// reaches this method.
				prdType = typeMap.get(item.getProduct().systemCode);
				summary = new CountSummary();
				summary.label = (prdType == null) ? item.getProduct().getName() : prdType.description;
				summary.picked = (item.getProduct().hasCrate) ? item.getProduct().crateQuantity : 1;
				result.add(summary);
				map.put(item.getProduct().systemCode, summary);
			}
			summary.ordered += item.getQuantity();
		}
		return result;
	}
	
	
	/**
	 * includeZero selects grouping by product type. Otherwise each item becomes its own line.
	 */
	private List<CountSummary> toReportLines(List<StockItem> items, boolean includeZero, HashMap<String, ProductType> typeMap)
	{
		if (includeZero)
		{
			return groupByProduct(items, typeMap);
		}		
		else
		{
			List<CountSummary> result = new ArrayList<CountSummary>();
			CountSummary line;
			for (StockItem item:items)
			{
				line = new CountSummary();
				line.label = item.getProduct().getName();
				// picked holds the units per crate (1 for products without a crate), not a picked
				// count.
				line.picked = (item.getProduct().hasCrate) ? item.getProduct().crateQuantity : 1;
				line.ordered = item.getQuantity();
				result.add(line);
			}
			return result;
		}
	}
	
	
	protected ReportLines loadReport(PickingReportRequest request)
	{
		ReportLines result = null;
		HashMap<UUID, Product> productMap;
		HashMap<String, ProductType> prdTypeMap = null;
		productMap = getProductMap();
		
		if (request.isIncludeZero())
		{
			// Product types are only fetched when grouping needs them. Otherwise prdTypeMap stays
			// null.
			ProductTypeResult prdTypeResult = (ProductTypeResult) dispatchRequest(new ProductTypeRequest("P"));

			prdTypeMap = prdTypeResult.getByCode();
		}
		
		if (request.getMode() == EntryKind.Picking)
		{
			// Both dates are reduced to DateOnly so the cache lookup matches FROMDATE and TODATE
			// by day.
			result = buildPickingReport(request.getRecordGuid(), productMap, new DateOnly(request.getFrom()), new DateOnly(request.getTo()), request.isIncludeZero(), prdTypeMap);			
		}
		else if (request.getMode() == EntryKind.StockTransaction)
		{
			// Transaction mode ignores from and to entirely.
			result = buildTransactionReport(request.getRecordGuid(), productMap, null, null, request.isIncludeZero(), prdTypeMap);			
		}
		else if (request.getMode() == EntryKind.Stock)
		{
			result = buildStockReport(request.getRecordGuid(), productMap, request.isIncludeZero(), prdTypeMap);			
		}
		
		// Sorting is skipped when no mode matched or no picking cache row was found.
		if (result != null && result.getLines() != null)
		{
			// Sorts in place by label using String.compareTo, which is case-sensitive, so
			// uppercase labels come before lowercase.
			Collections.sort(result.getLines(), new Comparator<CountSummary>()
					{
						@Override
						public int compare(CountSummary a, CountSummary b)
						{
							return a.label.compareTo(b.label);
						}});
		}
		return result;
	}
	
	
	@Override
	protected BaseResult handleRequest(Request request)
	{
		return loadReport((PickingReportRequest)request);
	}

}
