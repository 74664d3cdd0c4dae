/*
 * Runs one despatch or receipt screen. It starts with a list of stock transactions, then opens an
 * order editor that gathers a customer, product lines, packaging charges, a date, notes and a
 * signature, and finally saves, emails or shows the saved report. The activity holds the open
 * document's working state in fields and serves it to the fragments it swaps into one container.
 * Fragments report back through the listener methods, and most changes end by refreshing the order
 * fragment found under the tag "DispatchFragment". onExportRequested starts a new document and
 * onTransactionSelected opens a stored one; both reset the fields first, and saveDocument copies
 * them into a StockTransaction.
 */
package com.nornemex.farmmanager.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.nornemex.farmmanager.R;
import com.nornemex.farmmanager.core.DateOnly;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import unnamed.BaseActivity;
import unnamed.ContactProduct;
import unnamed.StockItem;
import unnamed.Contact;
import unnamed.Product;
import unnamed.DatePickerFragment;
import unnamed.Direction;
import unnamed.DocketNumberRequest;
import unnamed.DocketNumberResult;
import unnamed.Analytics;
import unnamed.InputFragment;
import unnamed.CustomerListFragment;
import unnamed.OrderFragment;
import unnamed.PackagingHireRequest;
import unnamed.PackagingHireResult;
import unnamed.ProductsRequest;
import unnamed.ProductEditFragment;
import unnamed.ProductsResult;
import unnamed.RequestDispatcher;
import unnamed.DispatchCallback;
import unnamed.ResultCallback;
import unnamed.ServiceLocator;
import unnamed.ServiceLocatorHolder;
import unnamed.SignatureFragment;
import unnamed.StockStatus;
import unnamed.StockTransaction;
import unnamed.StockTransactionDeleteRequest;
import unnamed.StockTransactionDeleteResult;
import unnamed.StockTransactionDetail;
import unnamed.StockTransactionRequest;
import unnamed.StockTransactionResult;
import unnamed.StockTransactionSaveRequest;
import unnamed.StockTransactionSaveResult;
import unnamed.TransactionListFragment;
import unnamed.TransactionSummary;

public class DispatchActivity extends BaseActivity implements
        InputFragment.SubmitListener,
        CustomerListFragment.ItemListener,
        DatePickerFragment.DateSelectedListener,
        OrderFragment.OrderListener,
        TransactionListFragment.TransactionListener,
        SignatureFragment.SignatureListener,
        ProductEditFragment.EditCallbacks
{
    /**
     * Receives the saved transaction and a content Uri for the exported report file, which
     * saveDocument builds through FileProvider once the save result carries an existing file.
     */
    interface ReportCallback
    {
        void onReportReady(StockTransaction transaction, Uri attachmentUri);
    }

    private DateFormat dateFormat;
    /**
     * Read from the "DESPATCH" intent extra in onInitialize; isReceipt is always its negation, and
     * both stay fixed for the activity's life.
     */
    private boolean isDespatch;
    private boolean isReceipt;
    /**
     * Set while onExportRequested waits for a docket number, so a repeated request in that time is
     * ignored; only the docket callback clears it.
     */
    private boolean loading = false;
    private boolean isVerified;
    private List<StockTransactionDetail> items = new ArrayList<StockTransactionDetail>();
    /**
     * Lines removed from the open document since it was opened or last saved; saveDocument sends
     * only those with a guid as deletions.
     */
    private List<StockTransactionDetail> removedItems = new ArrayList<StockTransactionDetail>();
    /**
     * Packaging hire rows for the open document; saveDocument stores this same list object as the
     * document's summaries.
     */
    private List<TransactionSummary> charges = new ArrayList<TransactionSummary>();
    private List<Product> products = new ArrayList<Product>();
    /**
     * Catalogue keyed by product guid, filled with products by the callback dispatched in
     * onInitialize and used by getItems for customers with restricted products.
     */
    private HashMap<UUID, Product> productsById = new HashMap<UUID, Product>();
    /**
     * The chosen customer's products keyed by product guid, supplying per-customer prices and
     * price guids for lines.
     */
    private HashMap<UUID, ContactProduct> stockLevels;
    private RequestDispatcher service;
    private Contact customer;
    private String docketNumber;
    private Date date;
    private String notes;
    private String signature;
    private String signedBy;
    private Date signedDate;
    /**
     * Null for a new document until saveDocument creates it; the charges callback in
     * onTransactionSelected also compares it by identity to detect a newer selection.
     */
    private StockTransaction currentDocument;

    /**
     * Below API 21 it grants read and write access to the package of every activity that can
     * resolve the intent; from API 21 it returns without granting anything, leaving access to the
     * grant flag set on the intent.
     */
    private void grantShareUriPermission(Uri uri, Intent target)
    {
        if (Build.VERSION.SDK_INT >= 21)
            return;

        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities =
                packageManager.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo activity : activities)
            grantUriPermission(
                    activity.activityInfo.packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Re-prices every line for a newly chosen contact. onItemSelected calls it after stockLevels
     * already holds the new contact's map but before customer is replaced, so customer here is
     * still the previous one. It returns when the same contact is chosen again or when a previous
     * customer exists and there are no lines. Each line's price is first cleared, so a product
     * without an entry for the new contact ends at 0, not at the catalogue price; for example, a
     * line priced 2.50 for the old customer drops to 0.
     */
    private void refreshItemDetails(Contact contact)
    {
        if (customer != null)
        {
            if (customer.guid.equals(contact.guid))
                return;

            if (items == null || items.size() <= 0)
                return;
        }

        // With no previous customer there is no early return, so the loop runs over whatever lines
        // exist.
        for(StockTransactionDetail item : items)
        {
            item.priceGuid = null;
            item.unitValue = 0;
            ContactProduct product = stockLevels.get(item.getProduct().guid);
            if (product != null)
            {
                item.priceGuid = product.guid;
                item.unitValue = product.getPrice();
            }
        }
    }

    /**
     * Overrides a line's price and price guid with the chosen customer's entry for its product;
     * with no map or no entry the line keeps the values it already has.
     */
    private void applyStoredItemDetails(StockTransactionDetail item)
    {
        if (stockLevels == null)
            return;

        ContactProduct contactProduct = stockLevels.get(item.productGuid);
        if (contactProduct != null)
        {
            item.unitValue = contactProduct.getPrice();
            item.priceGuid = contactProduct.guid;
        }
    }

    /**
     * Returns the customer selected for the current document.
     */
    @Override
    public Contact getCustomer()
    {
        return customer;
    }

    /**
     * Clears only the stored signature state; no fragment is refreshed here.
     */
    @Override
    public void onClearRequested()
    {
        signedBy = null;
        signature = null;
        signedDate = null;
        isVerified = false;
    }

    @Override
    public String getCustomerName()
    {
        return customer != null ? customer.getName() : "";
    }

    @Override
    public Date getDate()
    {
        return date;
    }

    @Override
    public String getDocketNumber()
    {
        return docketNumber;
    }

    @Override
    public String getNotes()
    {
        return notes;
    }

    /**
     * Starts a blank document dated now. The order fragment is shown only from the docket-number
     * callback, so it is created after docketNumber is set; if the result is null, the number
     * stays null.
     */
    @Override
    public void onExportRequested()
    {
        if (loading)
            return;

        loading = true;
        items.clear();
        removedItems.clear();

        currentDocument = null;
        customer = null;
        date = new Date();
        docketNumber = null;
        notes = null;
        signature = null;
        signedBy = null;
        signedDate = null;
        isVerified = false;

        DocketNumberRequest docketNumberRequest = new DocketNumberRequest();
        service.dispatch(docketNumberRequest, new DispatchCallback<DocketNumberRequest, DocketNumberResult>()
        {
            @Override
            public void onComplete(DocketNumberResult data, DocketNumberRequest request)
            {
                if (data != null)
                    docketNumber = data.getDocketNumber();

                // Every later lookup of the order fragment uses this "DispatchFragment" tag.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                R.anim.slide_in_left,
                                R.anim.slide_out_right)
                        .replace(R.id.container, new OrderFragment(), "DispatchFragment")
                        .addToBackStack(null)
                        .commit();

                loading = false;
            }
        });

        // With no transaction, contact or date, this asks for the charge rows of a new document.
        // It runs alongside the docket request, so its result may come before the order fragment
        // exists; then only the charges list is filled and no refresh happens.
        PackagingHireRequest chargesRequest = new PackagingHireRequest(null, null, null);
        service.dispatch(chargesRequest, new DispatchCallback<PackagingHireRequest, PackagingHireResult>()
        {
            @Override
            public void onComplete(PackagingHireResult data, PackagingHireRequest request)
            {
                charges.clear();

                if (data.getRows() != null)
                    charges.addAll(data.getRows());

                if (getSupportFragmentManager() != null)
                {
                    OrderFragment orderFragment =
                            (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");

                    if (orderFragment != null)
                        orderFragment.refreshMenus();
                }
            }
        });
    }

    /**
     * Opens the customer list; the chosen contact comes back through onItemSelected.
     */
    @Override
    public void onCheckout()
    {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right)
                .replace(R.id.container, new CustomerListFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public List<TransactionSummary> getRows()
    {
        return charges;
    }

    /**
     * Opens the new-customer input under the back-stack name "AddCustomer"; onSubmit pops it and
     * onItemSelected then pops one more entry, so two screens close on submit.
     */
    @Override
    public void onEmpty()
    {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right)
                .replace(R.id.container, new InputFragment())
                .addToBackStack("AddCustomer")
                .commit();
    }

    /**
     * index is the position onProductSelected passed into the editor. The line gets the new
     * product, quantities and the product's weight, keeps its existing price unless the customer
     * has an entry for the new product, and then the editor is popped. The order fragment must be
     * present under its tag, because refreshMenus is called without a null check.
     */
    @Override
    public void updateLine(
            int index,
            Product product,
            Integer crateQuantity,
            Integer crateSize,
            int quantity,
            String pallet)
    {
        StockTransactionDetail stockTransactionDetail = items.get(index);
        stockTransactionDetail.setProduct(product);
        stockTransactionDetail.setProductGuid(product.guid);
        stockTransactionDetail.setProductAuditGuid(product.linkedGuid);
        stockTransactionDetail.setCrateQuantity(crateQuantity);
        stockTransactionDetail.setCrateSize(crateSize);
        stockTransactionDetail.setQuantity(quantity);
        stockTransactionDetail.setPallet(pallet);
        stockTransactionDetail.setUnitWeight(product.weight);

        applyStoredItemDetails(stockTransactionDetail);

        getSupportFragmentManager().popBackStack();

        OrderFragment orderFragment =
                (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");

        orderFragment.refreshMenus();
    }

    /**
     * Layout, toolbar and service are set before super.onInitialize runs. A missing "DESPATCH"
     * extra defaults to true, so the screen is a despatch unless told otherwise. The catalogue
     * loads asynchronously, so getItems returns an empty catalogue until its callback runs.
     */
    @Override
    public void onInitialize(Bundle state)
    {
        setContentView(R.layout.activity_dispatch);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
        Intent intent = getIntent();
        isDespatch = intent.getBooleanExtra("DESPATCH", true);
        isReceipt = !isDespatch;

        ServiceLocator serviceLocator = ServiceLocatorHolder.getInstance();
        // addLoadCallback and onTransactionDeleted return silently while this is null.
        service = serviceLocator.lookup(RequestDispatcher.class);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager()
                .beginTransaction().replace(R.id.container, new TransactionListFragment()).commit();

        ProductsRequest productsRequest = new ProductsRequest(true, false);
        service.dispatch(productsRequest, new DispatchCallback<ProductsRequest, ProductsResult>()
        {
            @Override
            public void onComplete(ProductsResult data, ProductsRequest request)
            {
                products.clear();
                products.addAll(data.getProducts());

                productsById.clear();
                productsById.putAll(data.getById());
            }
        });

        super.onInitialize(state);

        Analytics.trackEvent(getClass().getSimpleName(), "Opened");
    }

    /**
     * Loads Out transactions for a despatch screen and In transactions for a receipt screen, then
     * hands the list to the caller's callback.
     */
    @Override
    public void addLoadCallback(final ResultCallback<List<StockTransaction>> callback)
    {
        if (service == null)
            return;

        Direction direction = isDespatch ? Direction.Out : Direction.In;
        StockTransactionRequest request = new StockTransactionRequest(direction);
        service.dispatch(request, new DispatchCallback<StockTransactionRequest, StockTransactionResult>()
        {
            @Override
            public void onComplete(StockTransactionResult data, StockTransactionRequest request)
            {
                callback.accept(data.getTransactions());
            }
        });
    }

    @Override
    public void onSubmit(Contact contact)
    {
        getSupportFragmentManager().popBackStack();
        onItemSelected(contact);
    }

    /**
     * The line starts at the catalogue price and weight, then takes the customer's price if one
     * exists; for example, catalogue 3.00 and a customer entry of 2.75 give a unitValue of 2.75.
     * The line is appended, the editor popped, and the order fragment, which must exist,
     * refreshed.
     */
    @Override
    public void addLine(
            Product product,
            Integer crateQuantity,
            Integer crateSize,
            int quantity,
            String pallet)
    {
        StockTransactionDetail line = new StockTransactionDetail();
        line.productGuid = product.guid;
        line.productAuditGuid = product.linkedGuid;
        line.crateQuantity = crateQuantity;
        line.crateSize = crateSize;
        line.quantity = quantity;
        line.product = product;
        line.pallet = pallet;
        line.unitValue = product.price;
        line.unitWeight = product.weight;

        applyStoredItemDetails(line);

        items.add(line);
        getSupportFragmentManager().popBackStack();

        OrderFragment orderFragment =
                (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");

        orderFragment.refreshMenus();
    }

    /**
     * Loads the stored transaction into the fields, takes price lookups from its signer, and
     * treats it as verified only when its status is Verified. The lines are cleared here and are
     * refilled only when the charges callback below arrives, so until then the order screen shows
     * no lines.
     */
    @Override
    public void onTransactionSelected(final StockTransaction transaction)
    {
        items.clear();
        removedItems.clear();
        currentDocument = transaction;
        customer = transaction.getSigner();
        stockLevels = customer != null ? customer.getProductsByGuid() : null;
        date = transaction.getDate();
        docketNumber = transaction.getReference();
        notes = transaction.getNotes();
        signature = transaction.signatureData;
        signedBy = transaction.signatureName;
        signedDate = transaction.signatureDate;
        isVerified = transaction.getStatus() == StockStatus.Verified;

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right)
                .replace(R.id.container, new OrderFragment(), "DispatchFragment")
                .addToBackStack(null)
                .commit();

        // Keyed by the transaction's guid, contact and date, the result carries both the stored
        // lines (getDetails) and the charge rows.
        PackagingHireRequest chargesRequest =
                new PackagingHireRequest(
                        transaction.guid,
                        transaction.getContactGuid(),
                        transaction.getDate());
        service.dispatch(chargesRequest, new DispatchCallback<PackagingHireRequest, PackagingHireResult>()
        {
            @Override
            public void onComplete(PackagingHireResult data, PackagingHireRequest request)
            {
                // Results are applied only while the transaction this callback was created for is
                // still the open document.
                if (transaction == currentDocument)
                {
                    items.clear();

                    if (data.getDetails() != null)
                        items.addAll(data.getDetails());

                    charges.clear();

                    if (data.getRows() != null)
                        charges.addAll(data.getRows());

                    if (getSupportFragmentManager() != null)
                    {
                        OrderFragment orderFragment =
                                (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");

                        if (orderFragment != null)
                            orderFragment.refreshMenus();
                    }
                }
            }
        });
    }

    /**
     * Finds the line's position by indexOf, which matches the first equal element, and passes it
     * to the editor; the editor returns that index through updateLine.
     */
    @Override
    public void onProductSelected(StockTransactionDetail item)
    {
        int index = items.indexOf(item);
        ProductEditFragment fragment = ProductEditFragment.newInstance(
                index,
                item.getProductGuid(),
                item.getCrateQuantity(),
                item.getCrateSize(),
                item.getQuantity(),
                item.getPallet());

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right)
                .replace(R.id.container, fragment, "StockProductFragment")
                .addToBackStack(null)
                .commit();
	}

    /**
     * Opens the signature screen prefilled through the "Signature" and "SignedBy" arguments; the
     * result comes back through onSignatureSaved.
     */
    @Override
    public void onDetailsChanged(String signature, String name)
    {
        Bundle bundle = new Bundle();
        bundle.putString("Signature", signature);
        bundle.putString("SignedBy", name);

        SignatureFragment fragment = new SignatureFragment();
        fragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right)
                .replace(R.id.container, fragment, "SignatureFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * The date is stored even when no order fragment is showing; only the displayed text depends
     * on that fragment.
     */
    @Override
	public void onDateSelected(Date date)
    {
        this.date = date;
        OrderFragment orderFragment =
                (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");

        if (orderFragment != null)
            orderFragment.setDateText(date);
	}

	/**
	 * Saves with a report, then builds an email with the report attached. The subject uses the
	 * receipt string for In documents and the despatch string otherwise, each formatted with the
	 * document date and reference.
	 */
	@Override
    public void onEmailOrder(
            Date date,
            String reference,
            String notes,
            String signature,
            String name,
            Date signedDate)
	{
        saveDocument(
                date,
                reference,
                notes,
                signature,
                name,
                signedDate,
                true,
                new ReportCallback()
        {
            @Override
            public void onReportReady(StockTransaction transaction, Uri attachmentUri)
            {
                String defaultSubject = getText(R.string.despatch_email_subject).toString();
                String subject =
                        String.format(
                                currentDocument.direction == Direction.In ?
                                        getText(R.string.receipt_email_subject).toString() :
                                        defaultSubject,
                                dateFormat.format(currentDocument.date),
                                currentDocument.reference);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                // The signer's email field is split on commas, so a value with two comma-separated
                // entries yields two recipients; the entries are not trimmed.
                intent.putExtra(Intent.EXTRA_EMAIL, TextUtils.split(currentDocument.getSigner().email, ","));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        Html.fromHtml(
                                String.format(
                                        getText(R.string.email_body).toString(),
                                        dateFormat.format(currentDocument.date),
                                        currentDocument.reference)));

                intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                grantShareUriPermission(attachmentUri, intent);

                // With an email app available, the activity finishes before the chooser starts.
                // Without one, a toast is shown and the activity stays open on the saved document.
                if (intent.resolveActivity(getPackageManager()) != null)
                {
                    finish();
                    startActivity(Intent.createChooser(intent, subject));
                }
                else
                    Toast.makeText(DispatchActivity.this, R.string.no_email_app, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies the fields and arguments into currentDocument, creating it on the first save, then
     * dispatches the save. customer must be set, because its guid and currency are read directly.
     * A non-empty signature argument marks the document verified. Nothing here clears that mark
     * again, and every save of a verified document moves authorisedDate to now.
     */
    public void saveDocument(
            final Date date,
            final String reference,
            final String notes,
            String signature,
            String name,
            Date signedDate,
            final boolean printReport,
            final ReportCallback callback)
    {
        if (currentDocument == null)
        {
            currentDocument = new StockTransaction();
            currentDocument.setCreatedDate(new Date());
        }

        currentDocument.setSigner(customer);
        currentDocument.contactGuid = customer.guid;
        currentDocument.currency = customer.currency;
        currentDocument.date = new DateOnly(date);
        currentDocument.direction = isDespatch ? Direction.Out : Direction.In;
        currentDocument.reference = reference;
        currentDocument.notes = notes;
        currentDocument.weight = 0;
        currentDocument.value = 0;
        currentDocument.signatureName = name;
        currentDocument.signatureData = signature;
        currentDocument.signatureDate = signedDate;

        if (signature != null && signature.length() > 0)
            isVerified = true;

        currentDocument.status =
                (isVerified ? StockStatus.Verified : StockStatus.Complete);
        currentDocument.authorisedDate =
                isVerified ? new Date() : null;
        currentDocument.details = new ArrayList<>();

        // Totals are rebuilt from scratch: weight uses the product's catalogue weight and value
        // uses the line price. For example, 10 units weighing 0.5 at 1.50 plus 4 units weighing 1
        // at 2.00 give a weight of 9 and a value of 23.
        for(StockItem countedProduct : items)
        {
            StockTransactionDetail line = (StockTransactionDetail) countedProduct;
            currentDocument.weight += countedProduct.getProduct().weight * countedProduct.getQuantity();
            currentDocument.value += line.unitValue * line.quantity;
            currentDocument.details.add(line);
        }

        // Only removed lines with a guid are sent as deletions; a line added and removed before
        // any save has no guid and is dropped.
        List<StockTransactionDetail> itemsRemoved = new ArrayList<>();

        for(StockTransactionDetail removed : removedItems)
        {
            if (removed.guid != null)
                itemsRemoved.add(removed);
        }

        // The removed lines are emptied before the save is dispatched. The lines stay, so a screen
        // left open after the save still shows them; the document's details list holds the same
        // line objects.
        removedItems.clear();
        currentDocument.summaries = charges;
        currentDocument.updatedDate = new Date();

        // The progress dialog is indeterminate and stays up until the save callback dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this, "Saving", "Please wait", true);
        StockTransactionSaveRequest request = new StockTransactionSaveRequest(currentDocument, itemsRemoved, printReport);
        service.dispatch(request, new DispatchCallback<StockTransactionSaveRequest, StockTransactionSaveResult>()
        {
            @Override
            public void onComplete(StockTransactionSaveResult data, StockTransactionSaveRequest request)
            {
                progress.dismiss();

                ServiceLocator serviceLocator = ServiceLocatorHolder.getInstance();
                Context context = serviceLocator.lookup(Context.class);

                Toast.makeText(context, "Saved", Toast.LENGTH_LONG).show();

                // A plain save finishes the activity. A report save with a callback turns the
                // exported file into a content Uri; the authority string must match a FileProvider
                // declared for the app. A missing file shows an alert and keeps the activity open.
                if (request.getPrintReport() && callback != null)
                {
                    File exportFile = data.getFile();

                    if (exportFile != null && exportFile.exists())
                    {
                        Uri attachmentUri =
                                FileProvider.getUriForFile(
                                        context,
                                        "com.nornemex.farmmanager",
                                        exportFile);

                        callback.onReportReady(request.getTransaction(), attachmentUri);
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DispatchActivity.this);
                        builder.setTitle("Problem");
                        builder.setMessage("Problem creating report");
                        builder.create().show();
                    }
                }
                else
                    finish();
            }
        });
    }

    /**
     * stockLevels is set first because refreshItemDetails reads it, and customer is replaced
     * afterwards because refreshItemDetails compares against the previous one. It then pops the
     * customer screen and needs the order fragment present to refresh its buttons.
     */
    @Override
	public void onItemSelected(Contact contact)
    {
        stockLevels = contact.getProductsByGuid();
        refreshItemDetails(contact);
        customer = contact;
        getSupportFragmentManager().popBackStack();

        OrderFragment orderFragment =
                (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");

        orderFragment.refreshButtons();
	}

    /**
     * The toast is shown as soon as the delete is dispatched, without waiting for its result; its
     * text follows the transaction's direction.
     */
    @Override
    public void onTransactionDeleted(StockTransaction transaction)
    {
        if (service == null)
            return;

        StockTransactionDeleteRequest request = new StockTransactionDeleteRequest(transaction.getGuid());
        service.dispatch(request, new DispatchCallback<StockTransactionDeleteRequest, StockTransactionDeleteResult>()
        {
            @Override
            public void onComplete(StockTransactionDeleteResult data, StockTransactionDeleteRequest request)
            {
                // Do nothing.
            }
        });

        Toast.makeText(this, transaction.direction == Direction.Out ? "Despatch Deleted" : "Receipt Deleted", Toast.LENGTH_LONG).show();
    }

    /**
     * The line is recorded for deletion before it is taken out of the list; removal is by the
     * index of the first equal line.
     */
    @Override
    public void onProductRemoved(StockTransactionDetail countedProduct)
    {
        removedItems.add(countedProduct);
        items.remove(items.indexOf(countedProduct));
        OrderFragment orderFragment = (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");
        orderFragment.refreshMenus();
    }

    /**
     * The signed date is set to now here, not taken from the signature screen.
     */
    @Override
    public void onSignatureSaved(String signature, String name)
    {
        this.signature = signature;
        this.signedBy = name;
        this.signedDate = new Date();

        OrderFragment orderFragment =
                (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");

        if (orderFragment != null)
            orderFragment.updateDetails(signature, name, signedDate);
    }

    /**
     * The signature data, signer name, signed date and verified flag of the current document.
     */
    @Override
	public String getSignature()
    {
		return signature;
	}

    @Override
	public String getSignedBy()
    {
		return signedBy;
	}

    @Override
	public boolean isReadOnly()
    {
		// Receipts are read-only, while isLocked below holds for despatches, so each screen kind
		// reports exactly one of the two as true.
		return isReceipt;
	}

    @Override
    public Date getSignedDate()
    {
        return signedDate;
    }

    @Override
    public boolean isVerified()
    {
        return isVerified;
    }

    @Override
    public List<StockTransactionDetail> getProducts()
    {
        // Returns the live list, so the caller sees later changes and can change it too.
        return items;
    }

    @Override
    public List<Product> getItems()
    {
        // For a customer with restricted products and at least one product entry, the list is
        // built from the catalogue in the order of the customer's entries; otherwise the whole
        // catalogue is returned. customer must be set before this is called.
        if (customer.restrictProducts &&
                customer.getContactProducts() != null &&
                customer.getContactProducts().size() > 0)
        {
            List<Product> items = new ArrayList<>();

            for (ContactProduct contactProduct : customer.getContactProducts())
                items.add(productsById.get(contactProduct.productGuid));

            return items;
        }

        return products;
    }

    /**
     * Opens an empty product editor, whose result arrives through addLine, and shows the
     * customer's name as the title; onStart sets the screen title again.
     */
    @Override
    public void onAddProduct()
    {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right)
                .replace(R.id.container, new ProductEditFragment())
                .addToBackStack(null)
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(customer.name);
    }

    @Override
    public boolean isLocked()
    {
        return isDespatch;
    }

    @Override
    public void onViewOrder(
            Date date,
            String reference,
            String notes,
            String signature,
            String name,
            Date signedDate)
    {
        // This shows the saved
        // report in a PDF viewer and leaves the activity open.
        saveDocument(date, reference, notes, signature, name, signedDate, true, new ReportCallback()
        {
            @Override
            public void onReportReady(StockTransaction transaction, Uri attachmentUri)
            {
                Intent pdfViewerIntent = new Intent(Intent.ACTION_VIEW);
                pdfViewerIntent.setType("application/pdf");
                pdfViewerIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfViewerIntent.setDataAndType(attachmentUri, "application/pdf");
                grantShareUriPermission(attachmentUri, pdfViewerIntent);

                // A chooser opens when some app can view PDFs; otherwise a toast explains, and
                // either way the activity stays open.
                if (pdfViewerIntent.resolveActivity(getPackageManager()) != null)
                    startActivity(Intent.createChooser(pdfViewerIntent, getString(R.string.open_pdf_title)));
                else
                    Toast.makeText(DispatchActivity.this, R.string.no_pdf_viewer, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * With no report and no callback, saveDocument's result handler finishes the activity after
     * the save.
     */
    @Override
    public void onSaveOrder(
            Date date,
            String reference,
            String notes,
            String signature,
            String name,
            Date signedDate)
    {
        saveDocument(date, reference, notes, signature, name, signedDate, false, null);
    }

    /**
     * The signature screen always closes on back. Otherwise back is passed on only when there is
     * no order fragment or its confirmBack returns false; when it returns true, nothing is popped
     * here.
     */
    @Override
    public void onBackPressed()
    {
        SignatureFragment signatureFragment =
                (SignatureFragment) getSupportFragmentManager().findFragmentByTag("SignatureFragment");

        if (signatureFragment != null)
        {
            super.onBackPressed();
        }
        else
        {
            OrderFragment orderFragment =
                    (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");

            if (orderFragment == null || orderFragment.confirmBack() == false)
                super.onBackPressed();
        }
    }

    /**
     * The Up button finishes the activity from the list screen, which has no back-stack entries.
     * Deeper, it pops one entry under the same confirmBack rule as back, and always reports the
     * item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            {
                finish();
                return true;
            }
            else
            {
                OrderFragment orderFragment =
                        (OrderFragment) getSupportFragmentManager().findFragmentByTag("DispatchFragment");

                if (orderFragment == null || orderFragment.confirmBack() == false)
                    getSupportFragmentManager().popBackStack();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The title is set on every start, which undoes the customer name set by onAddProduct.
     */
    @Override
	public void onStart()
    {
		super.onStart();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(isDespatch ? R.string.title_despatch : R.string.title_receipt);
	}
}
