/*
 * The activity starts on a list of stock takes. Selecting one loads its details into lines, adding
 * one starts with no lines, and both then go through the date fragment. Confirming a date for a
 * new take asks the server for a take on that day and either warns or opens the product list,
 * while an existing take goes straight to the list. Line edits go through the product edit
 * fragment and return through addLine or updateLine, which pop it and refresh the list found by
 * its tag. save folds lines into the Stock with a total weight, sends the removals, clears the
 * working copy and closes the activity without waiting for the reply.
 */
package com.nornemex.farmmanager.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.nornemex.farmmanager.R;
import com.nornemex.farmmanager.core.DateOnly;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import unnamed.BaseActivity;
import unnamed.ResultCallback;
import unnamed.DispatchCallback;
import unnamed.DateUtils;
import unnamed.StockTakeDateFragment;
import unnamed.LastStocksRequest;
import unnamed.ProductsRequest;
import unnamed.Product;
import unnamed.StockLineListFragment;
import unnamed.ProductsResult;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocatorHolder;
import unnamed.Stock;
import unnamed.StockDayRequest;
import unnamed.StockDeleteRequest;
import unnamed.StockDeleteResult;
import unnamed.StockDetail;
import unnamed.StockDetailRequest;
import unnamed.StockDetailResult;
import unnamed.StockItem;
import unnamed.ProductEditFragment;
import unnamed.StockResult;
import unnamed.StockSaveRequest;
import unnamed.StockSaveResult;
import unnamed.StockTakeListFragment;
import unnamed.LastStocksResult;

/**
 * Creates or edits one stock take: date and before/after choice, product lines, then save. lines
 * and removedLines are the working copy until save.
 */
public class StockTakeActivity extends BaseActivity implements ProductEditFragment.EditCallbacks, StockLineListFragment.ProductListCallbacks, StockTakeDateFragment.DatePickerListener, StockTakeListFragment.StockTakeListener {

    /**
     * Resolved in onInitialize; loadStockTakes does nothing while it is null.
     */
    private RequestDispatcher stockService;
    private final ArrayList<StockItem> lines = new ArrayList<>();
    /**
     * Take being edited; null for a new one until save creates it.
     */
    private Stock stockTake;
    /**
     * Lines taken out by removeProduct, sent as removals in the save request.
     */
    private final ArrayList<StockItem> removedLines = new ArrayList<>();

    /**
     * Product catalogue for the edit fragment, filled after startup and empty until the reply
     * arrives.
     */
    private final ArrayList<Product> products = new ArrayList<>();
    /**
     * Start of the chosen day after onDateConfirmed; after selectStockTake it is the take's own
     * date.
     */
    private Date stockTakeDate;
    /**
     * Boxed and null until a stock take is selected or a date confirmed. getProductListTitle unboxes it.
     */
    private Boolean before;

    @Override
    public Date getSelectedDate() {
        return stockTakeDate;
    }

    @Override
    public void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);

        setContentView(R.layout.activity_stock_take);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Stock Take");
        }

        // Root fragment with no back-stack entry, so Home finishes the activity from the list.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new StockTakeListFragment())
                .commit();

        stockService = (RequestDispatcher) ServiceLocatorHolder.getInstance().resolve(RequestDispatcher.class);
        // Products load in the background; getItems returns this same list object, so callers see
        // it fill once the reply arrives.
        stockService.dispatch(new ProductsRequest(true, false), new DispatchCallback<ProductsRequest, ProductsResult>() {
            @Override
            public void onComplete(ProductsResult result, ProductsRequest request) {
                products.clear();
                products.addAll(result.getProducts());
            }
        });
    }

    @Override
    public List<Product> getItems() {
        return products;
    }

    @Override
    public List<StockItem> getStockItems() {
        return lines;
    }

    @Override
    public void loadStockTakes(final ResultCallback<List<Stock>> callback) {
        if (stockService == null) return;
        stockService.dispatch(new LastStocksRequest(), new DispatchCallback<LastStocksRequest, LastStocksResult>() {
            @Override
            public void onComplete(LastStocksResult result, LastStocksRequest request) {
                callback.accept(result.getStocks());
            }
        });
    }

    @Override
    public void selectStockTake(final Stock stock) {
        // Selection state is set before the fragment swap so the date fragment can read the take's
        // date and before/after flag.
        stockTake = stock;
        stockTakeDate = stock.getDate();
        before = stock.isStartOfDay();

        // Old lines are cleared now and refilled only when the detail reply arrives.
        lines.clear();
        removedLines.clear();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new StockTakeDateFragment(), "StockTakeFragment").commit();

        stockService.dispatch(new StockDetailRequest(stock.guid), new DispatchCallback<StockDetailRequest, StockDetailResult>() {
            @Override
            public void onComplete(StockDetailResult result, StockDetailRequest request) {
                // The details are applied only when the request's stock id matches this stock's
                // guid.
                if (stock.guid.equals(request.getStockId())) {
                    lines.clear();
                    lines.addAll(result.getDetails());
                    if (getSupportFragmentManager() != null) {
                        // Refreshes the product list if it is already showing.
                        StockLineListFragment frag = (StockLineListFragment) getSupportFragmentManager().findFragmentByTag("StockProductsFragment");
                        if (frag != null) frag.refresh();
                    }

                }
            }
        });
    }

    @Override
    public void save() {

        // A new take is created on the first save, with the current time as its created date.
        if (stockTake == null) {
            stockTake = new Stock();
            stockTake.createdDate = new Date();
        }

        // Date and flag come from the last selection or date confirmation.
        stockTake.date = new DateOnly(stockTakeDate);
        stockTake.startOfDay = before;
        // Weight is recomputed from zero as the sum of product weight × quantity, so lines of 2.5
        // × 4 and 1.0 × 3 give 13.0.
        stockTake.weight = 0.0;

        for (StockItem item : lines) {
            // Each line is cast to StockDetail, the type addLine creates, and appended to the
            // take's details.
            StockDetail line = (StockDetail) item;
            stockTake.weight += (item.getProduct().weight * line.quantity);
            stockTake.getDetails().add(line);
        }

        // Removed lines are copied out because removedLines is cleared before dispatch.
        final List<StockDetail> removals = new ArrayList<>();
        for (StockItem item : removedLines) {
            removals.add((StockDetail) item);
        }

        // The working copy is cleared before the request is dispatched.
        lines.clear();
        removedLines.clear();
        // The application context is kept for the toast because the activity finishes before the
        // reply.
        final Context context = getApplicationContext();


        StockSaveRequest request = new StockSaveRequest(stockTake, removals);
        stockService.dispatch(request, new DispatchCallback<StockSaveRequest, StockSaveResult>() {
            @Override
            public void onComplete(StockSaveResult result, StockSaveRequest request) {
                Toast.makeText(context, "Stock take saved", Toast.LENGTH_LONG).show();
            }
        });

        // finish runs straight away, not after the save completes.
        finish();
    }

    @Override
    public void addStockTake() {

        // A fresh take starts with an empty working copy.
        lines.clear();
        removedLines.clear();

        // Pushed on the back stack so Back returns to the list.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, new StockTakeDateFragment(), "StockTakeFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public Boolean isBeforePicking() {
        // Returns null before any selection or date confirmation.
        return before;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            //noinspection ConstantConditions
            case android.R.id.home:
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                    return true;
                } else {
                    getSupportFragmentManager().popBackStack();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void deleteStockTake(Stock selectedStockTake) {

        // The delete is sent and its reply is ignored; the toast shows before any reply arrives.
        StockDeleteRequest request = new StockDeleteRequest(selectedStockTake);
        stockService.dispatch(request, new DispatchCallback<StockDeleteRequest, StockDeleteResult>() {
            @Override
            public void onComplete(StockDeleteResult result, StockDeleteRequest request) {
            }
        });

        Toast.makeText(this, "Stock Take Deleted", Toast.LENGTH_LONG).show();
    }

    @Override
    public void removeProduct(int index) {
        // The line moves from lines to removedLines so save can send it as a removal; index must
        // be valid for lines.
        StockDetail line = (StockDetail) lines.get(index);
        removedLines.add(line);
        lines.remove(index);

        // Found by the tag that showProductsFragment sets.
        StockLineListFragment frag = (StockLineListFragment) getSupportFragmentManager().findFragmentByTag("StockProductsFragment");
        frag.refresh();
    }

    @Override
    public void addProduct() {

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, new ProductEditFragment(), "StockTakeProducts")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void addLine(Product product, Integer crateQuantity, Integer crateSize, int quantity, String pallet) {
        // Both guids come from the product: linkedGuid is the audit guid and guid is the product
        // guid.
        StockDetail detail = new StockDetail();
        detail.setProduct(product);
        detail.setPallet(pallet);
        detail.setCrateQuantity(crateQuantity);
        detail.setCrateSize(crateSize);
        detail.setQuantity(quantity);
        detail.setProductAuditGuid(product.linkedGuid);
        detail.setProductGuid(product.guid);

        lines.add(detail);

        // The edit fragment is popped first, then the list, found by its tag, is refreshed.
        getSupportFragmentManager().popBackStack();
        StockLineListFragment frag = (StockLineListFragment) getSupportFragmentManager().findFragmentByTag("StockProductsFragment");
        frag.refresh();
    }

    @Override
    public void editProduct(int index) {
        StockItem line = lines.get(index);
        // The line's index goes in along with its current values; updateLine takes the same index
        // to change that line.
        ProductEditFragment fragment = ProductEditFragment.newInstance(index, line.getProductGuid(), line.getCrateQuantity(), line.getCrateSize(), line.getQuantity(), line.getPallet());

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDateConfirmed(Date date, boolean before) {
        // Stored as the start of the day, so an afternoon time becomes midnight of that date; the
        // server check below receives the date unchanged.
        this.stockTakeDate = DateUtils.startOfDay(date);
        this.before = before;

        // An existing take skips the check for a duplicate.
        if (stockTake != null)
            showProductsFragment();
        else {
            final StockDayRequest request = new StockDayRequest(date, before);
            stockService.dispatch(request, new DispatchCallback<StockDayRequest, StockResult>() {
                @Override
                public void onComplete(StockResult result, StockDayRequest request) {
                    // A returned stock means one already exists for the requested day, so the user
                    // is warned and the product list is not opened.
                    if (result.getStock() != null)
                        showAlreadyExistsDialog();
                    else
                        showProductsFragment();
                }
            });
        }
    }

    @Override
    public String getProductListTitle() {
        // Empty before a date is set; otherwise the locale's date format followed by " Before" or
        // " After".
        if (stockTakeDate == null) return "";
        Context context = (Context) ServiceLocatorHolder.getInstance().resolve(Context.class);
        DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        return df.format(stockTakeDate) + (before ? " Before" : " After");
    }

    @Override
    public void updateLine(int index, Product product, Integer crateQuantity, Integer crateSize, int quantity, String pallet) {

        // Edits the line in place; nothing reaches the server until save.
        StockDetail line = (StockDetail) lines.get(index);
        line.setProduct(product);
        line.setPallet(pallet);
        line.setCrateQuantity(crateQuantity);
        line.setCrateSize(crateSize);
        line.setQuantity(quantity);
        line.setProductAuditGuid(product.linkedGuid);
        line.setProductGuid(product.guid);

        getSupportFragmentManager().popBackStack();
        StockLineListFragment frag = (StockLineListFragment) getSupportFragmentManager().findFragmentByTag("StockProductsFragment");
        frag.refresh();
    }

    /**
     * StockProductsFragment is the tag that the refresh lookups search for.
     */
    private void showProductsFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.container, new StockLineListFragment(), "StockProductsFragment")
                .addToBackStack(null)
                .commit();
    }

    private void showAlreadyExistsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stock Take Already Exists");
        builder.setMessage("Unable to add stock take as one already exists for the selected date. To edit go back to the list and select the one to edit.");

        // OK only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }
}
