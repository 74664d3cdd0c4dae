/*
 * Exercises the despatch and receipt screens end to end. Each test seeds rows on the stub server,
 * signs in through AppFlow.home and opens a Home entry. It then clicks, types and picks menu items
 * on the top fragment of DispatchActivity, idling the main looper after each step. Results are
 * checked on screen, in the local StockTransaction table and, after a sync, in the server's rows.
 * Some tests replace the AsyncTask executor with a list so they can run background replies late or
 * out of order.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.nornemex.farmmanager.ui.DispatchActivity;
import com.nornemex.farmmanager.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.Database;
import unnamed.ServiceLocatorHolder;
import unnamed.StockStatus;
import unnamed.StockTransaction;
import unnamed.StockTransactionDetail;
import unnamed.SyncManager;

/** Despatch and Receipt documents (issue 12), driven from Home against the stubs/ farm server. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest extends AppFlow {
    /**
     * Customer GUID that the tests expect at row 1 of the contact list.
     */
    static final String GROCERS = "E0000000-0000-0000-0000-000000000001";
    /**
     * GUID of the despatch that serverDocuments seeds.
     */
    static final String OUT_DOC = "E4000000-0000-0000-0000-000000000001";

    @Before
    public void setUpData() throws Exception {
        // FileProvider keeps the roots of the first app data folder it saw; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The docket prefix setting that new despatch references start with; the docket test
        // expects "HF-" from it.
        server.putRow(AppFlow.FARM, "Setting", row("SET_GUID", "E3000000-0000-0000-0000-0000000000D1",
                "SET_FRM_GUID", AppFlow.FARM, "SET_KEY", "DEFAULT_DOCKET_PREFIX", "SET_VALUE", "HF"));
    }

    /**
     * Builds a server row from alternating column names and values, keeping their order; an odd
     * number of arguments throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /** A despatch to Green Grocers with one line (2 crates of 8), and a receipt from the supplier. */
    private void serverDocuments() {
        // Value and weight agree with its single line: 2 crates of 8 give 16 units, 16 × 1.1 =
        // 17.6 and 16 × 0.25 = 4.
        server.putRow(AppFlow.FARM, "StockTransaction", row("STN_GUID", OUT_DOC, "STN_FRM_GUID", AppFlow.FARM,
                "STN_CON_GUID", GROCERS, "STN_DATE", "2026-12-01T00:00:00", "STN_CREATED_DATE", "2026-12-01T09:00:00",
                "STN_DIRECTION", "O", "STN_STATUS", "C", "STN_CURRENCY", "S", "STN_VALUE", "17.6",
                "STN_REFERENCE", "HF-2633501", "STN_WEIGHT", "4"));
        server.putRow(AppFlow.FARM, "StockTransactionDetail", row("STD_GUID", "E5000000-0000-0000-0000-000000000001",
                "STD_STN_GUID", OUT_DOC, "STD_PRD_GUID", "D0000000-0000-0000-0000-000000000001",
                "STD_PRA_GUID", "D2000000-0000-0000-0000-000000000001", "STD_UNIT_VALUE", "1.1", "STD_UNIT_WEIGHT", "0.25",
                "STD_PALLET", "N/A", "STD_CRATE_QUANTITY", "2", "STD_CRATE_SIZE", "8", "STD_QUANTITY", "16"));
        server.putRow(AppFlow.FARM, "StockTransaction", row("STN_GUID", "E4000000-0000-0000-0000-000000000002",
                "STN_FRM_GUID", AppFlow.FARM, "STN_CON_GUID", "E0000000-0000-0000-0000-000000000002",
                "STN_DATE", "2026-12-02T00:00:00", "STN_CREATED_DATE", "2026-12-02T09:00:00", "STN_DIRECTION", "I",
                "STN_STATUS", "C", "STN_CURRENCY", "S", "STN_VALUE", "0", "STN_WEIGHT", "0"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sync() throws InterruptedException {
        // Calls startBoth on the app's SyncManager, then waits with AppFlow.awaitSync so server
        // rows reflect local saves.
        ServiceLocatorHolder.getInstance().lookup(SyncManager.class).startBoth();
        AppFlow.awaitSync();
    }

    static Fragment top(DispatchActivity screen) {
        // The fragment currently in the activity's container; the helpers below all act on it, so
        // a screen change between calls moves them to the new fragment.
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static ListView list(DispatchActivity screen) {
        return top(screen).getView().findViewById(android.R.id.list);
    }

    static void click(DispatchActivity screen, int id) {
        top(screen).getView().findViewById(id).performClick();
        idle();
    }

    static void type(DispatchActivity screen, int id, String text) {
        AppFlow.type(top(screen), id, text);
    }

    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Menu "new document" and the customer at this row of the contact list (0 supplier, 1 grocers). */
    static void newDocument(DispatchActivity screen, int contact) {
        // The action_export item opens a blank document; the customer button then shows the
        // contact list, where the row is picked.
        shadowOf(screen).clickMenuItem(R.id.action_export);
        idle();
        click(screen, R.id.checkout_button);
        list(screen).performItemClick(null, contact, 0);
        idle();
    }

    /** Add product: the product at this row of the picker, crates of its size plus loose ones. */
    static void addLine(DispatchActivity screen, int product, String crates, String loose) {
        click(screen, R.id.add_product_button);
        click(screen, R.id.productEditProduct);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, product, 0);
        idle();
        type(screen, R.id.productEditCrateCount, crates);
        type(screen, R.id.productEditCount, loose);
        click(screen, R.id.productEditConfirm);
    }

    static void packaging(DispatchActivity screen, int row, int field, String count) {
        // The assertions show that a packaging row's unit_price field is saved as the quantity out
        // and its quantity field as the quantity in.
        LinearLayout rows = top(screen).getView().findViewById(R.id.row_container);
        ((EditText) rows.getChildAt(row).findViewById(field)).setText(count);
    }

    static void handles(DispatchActivity screen, String action, String type) {
        // Registers a handler activity with the shadow package manager so an intent with this
        // action and MIME type resolves.
        ComponentName app = new ComponentName("org.example.app", "org.example.app.Handler");
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed MIME type fails the test at once.
            throw new AssertionError(e);
        }
        packages.addIntentFilterForActivity(app, filter);
    }

    static List<StockTransaction> documents() {
        // Reads the local table directly, so it shows what the app has stored whether or not sync
        // has run.
        return ServiceLocatorHolder.getInstance().lookup(Database.class)
                .query(StockTransaction.class, "SELECT * FROM StockTransaction");
    }

    @Test
    public void listsTheModesDocumentsAndDeletesOneOnLongPress() throws Exception {
        serverDocuments();
        HomeActivity home = AppFlow.home();

        DispatchActivity receipts = AppFlow.open(home, "Receipt");
        assertEquals("Receipt", ((Toolbar) receipts.findViewById(R.id.toolbar)).getTitle().toString());
        // Only the incoming document appears in Receipt mode.
        assertEquals(1, list(receipts).getAdapter().getCount());
        View receipt = list(receipts).getAdapter().getView(0, null, list(receipts));
        assertEquals("Compost Supplies", ((TextView) receipt.findViewById(android.R.id.text1)).getText().toString());

        DispatchActivity despatches = AppFlow.open(home, "Despatch");
        ListView docs = list(despatches);
        View despatch = docs.getAdapter().getView(0, null, docs);
        assertEquals(1, docs.getAdapter().getCount());
        // Despatch rows show the reference followed by " - " and more text, so only the prefix is
        // checked.
        assertTrue(((TextView) despatch.findViewById(android.R.id.text2)).getText().toString().startsWith("HF-2633501 - "));
        // Calls the long-press listener directly; the positive button then confirms the delete
        // prompt.
        docs.getOnItemLongClickListener().onItemLongClick(docs, despatch, 0, 0);
        button(DialogInterface.BUTTON_POSITIVE);
        sync();

        // After sync the despatch is gone from the list and the server, while the local table
        // still holds the receipt.
        assertEquals(0, docs.getAdapter().getCount());
        assertEquals(1, documents().size());
        assertFalse(server.rows(AppFlow.FARM, "StockTransaction").containsKey(OUT_DOC));
    }

    @Test
    public void newDocumentsCountTheDocketUpAndTakeTheChosenCustomer() throws Exception {
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        // Today's docket is the prefix, a dash, the two-digit year and the day of year, followed
        // by a two-digit counter.
        String day = "HF-" + new SimpleDateFormat("yyDDD").format(new java.util.Date());
        // Each opened form takes the next counter even when left with back, so three openings give
        // 01, 02 and 03.
        for (String count : new String[] {"01", "02", "03"}) {
            shadowOf(screen).clickMenuItem(R.id.action_export);
            idle();
            assertEquals(day + count, ((EditText) top(screen).getView().findViewById(R.id.name_field)).getText().toString());
            screen.onBackPressed();
            idle();
        }

        // Row 1 is the grocers, so the customer button shows their name and adding products
        // becomes enabled.
        newDocument(screen, 1);

        assertEquals("Green Grocers Ltd", ((TextView) top(screen).getView().findViewById(R.id.checkout_button)).getText().toString());
        assertTrue(top(screen).getView().findViewById(R.id.add_product_button).isEnabled());
    }

    /** Both customers on the server are made inactive, so the despatch customer list is empty. */
    private void noActiveCustomers() {
        // Both contacts are stored with CON_ACTIVE N as customers only.
        for (String[] c : new String[][] {{GROCERS, "Green Grocers Ltd"}, {"E0000000-0000-0000-0000-000000000002", "Compost Supplies"}}) {
            server.putRow(AppFlow.FARM, "Contact", row("CON_GUID", c[0], "CON_FRM_GUID", AppFlow.FARM, "CON_CURRENCY", "S",
                    "CON_ACTIVE", "N", "CON_NAME", c[1], "CON_IS_SUPPLIER", "N", "CON_IS_CUSTOMER", "Y", "CON_RESTRICT_PRODUCTS", "N"));
        }
    }

    @Test
    public void createsTheCustomerWhenThereIsNone() throws Exception {
        noActiveCustomers();
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");

        shadowOf(screen).clickMenuItem(R.id.action_export);
        idle();
        click(screen, R.id.checkout_button);
        // With no active customer the contact screen offers a form; its reference and name fields
        // become the new contact's CON_REF and CON_NAME.
        type(screen, R.id.itemListPrimaryEdit, "FRE");
        type(screen, R.id.itemListNameEdit, "Fresh Foods");
        click(screen, R.id.itemListSubmitButton);
        sync();

        assertEquals("Fresh Foods", ((TextView) top(screen).getView().findViewById(R.id.checkout_button)).getText().toString());
        // Finds the created contact by name, because the app chooses its GUID.
        Map<String, String> created = server.rows(AppFlow.FARM, "Contact").values().stream()
                .filter(c -> "Fresh Foods".equals(c.get("CON_NAME"))).findFirst().get();
        assertEquals("FRE", created.get("CON_REF"));
        assertEquals("Y", created.get("CON_IS_CUSTOMER"));
    }

    @Test
    public void linesDatePackagingAndDetailsAreSavedAndUploaded() throws Exception {
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        newDocument(screen, 1);
        // First line: product row 0, 2 crates and 3 loose; second line: product row 1, 5 loose.
        addLine(screen, 0, "2", "3");
        addLine(screen, 1, "", "5");
        // The list's first row is not a line, so position 1 opens the first line; its crates
        // become 3, giving 3 × 8 + 3 = 27 units.
        list(screen).performItemClick(null, 1, 0);
        idle();
        type(screen, R.id.productEditCrateCount, "3");
        click(screen, R.id.productEditConfirm);
        // Long-pressing position 2 removes the second line, which is why only one detail reaches
        // the server.
        list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 2, 0);
        click(screen, R.id.date_button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The chosen date must come back on both the document and the packaging hire row at
        // midnight.
        picker.updateDate(2026, Calendar.NOVEMBER, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(screen, R.id.name_field, "PO-7");
        type(screen, R.id.note_field, "Back door");
        packaging(screen, 0, R.id.unit_price, "5");
        packaging(screen, 1, R.id.quantity, "2");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The negative button of the save prompt saves without emailing; the positive one emails,
        // as the mail tests show.
        button(DialogInterface.BUTTON_NEGATIVE);
        sync();

        assertTrue(screen.isFinishing());
        Map<String, String> doc = server.rows(AppFlow.FARM, "StockTransaction").values().iterator().next();
        assertEquals("PO-7", doc.get("STN_REFERENCE"));
        assertEquals("Back door", doc.get("STN_NOTES"));
        assertEquals("2026-11-30T00:00:00", doc.get("STN_DATE"));
        assertEquals("O", doc.get("STN_DIRECTION"));
        // 27 units × 1.1 = 29.7.
        assertEquals(29.7, Double.parseDouble(doc.get("STN_VALUE")), 1e-9);
        Map<String, String> line = server.rows(AppFlow.FARM, "StockTransactionDetail").values().iterator().next();
        assertEquals(1, server.rows(AppFlow.FARM, "StockTransactionDetail").size());
        assertEquals("27", line.get("STD_QUANTITY"));
        assertEquals("3", line.get("STD_CRATE_QUANTITY"));
        assertEquals("1.1", line.get("STD_UNIT_VALUE"));
        Map<String, String> trays = server.rows(AppFlow.FARM, "PackagingHire").values().stream()
                .filter(h -> h.get("PAH_PAK_GUID").equals("E2000000-0000-0000-0000-000000000001")).findFirst().get();
        assertEquals("2026-11-30T00:00:00", trays.get("PAH_DATE"));
        // Row 0's unit_price field, typed as 5, comes back as the quantity out.
        assertEquals("5", trays.get("PAH_QUANTITY_OUT"));
        assertEquals(2, server.rows(AppFlow.FARM, "PackagingHireStockTransaction").size());
    }

    @Test
    public void signedDocumentIsVerifiedLockedAndItsPdfOpens() throws Exception {
        HomeActivity home = AppFlow.home();
        DispatchActivity screen = AppFlow.open(home, "Despatch");
        newDocument(screen, 1);
        addLine(screen, 0, "1", "0");
        click(screen, R.id.print_button);
        SignaturePad pad = top(screen).getView().findViewById(R.id.signature_pad);
        // Gives the pad a size so touch points inside 400 × 200 are drawn.
        pad.layout(0, 0, 400, 200);
        // Each pair is an action and a time; the time is also x, and y is 40 + time / 4, so the
        // stroke runs from (20, 45) through (120, 70) to (220, 95).
        for (int[] p : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 220}}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, p[1], p[0], p[1], 40 + p[1] / 4f, 0));
        }
        type(screen, R.id.signed_by, "Gail");
        // Saving the signature is expected to verify and lock the document: the info panel shows,
        // and tapping add product only raises a dialog, leaving DispatchFragment on top.
        click(screen, R.id.save_button);
        assertEquals(View.VISIBLE, top(screen).getView().findViewById(R.id.info_panel).getVisibility());
        click(screen, R.id.add_product_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("DispatchFragment", top(screen).getTag());
        // Registers a PDF viewer so the view intent started by the action_delete item has a
        // target.
        handles(screen, Intent.ACTION_VIEW, "application/pdf");
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        idle();

        // The started activity is a chooser that wraps the view intent in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is expected in the cache's pdf folder, named from the document reference,
        // today's date as yyyyMMdd and the customer name with its spaces removed.
        File pdf = new File(new File(screen.getCacheDir(), "pdf"), "Transaction_" + documents().get(0).reference
                + "_" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "_GreenGrocersLtd.pdf");
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        // Read as ISO-8859-1 so every byte maps to one char; the text must start with the PDF
        // header and contain an image object.
        assertTrue(text.startsWith("%PDF") && text.contains("/Image"));
        assertEquals(StockStatus.Verified, documents().get(0).status);
        assertEquals("Gail", documents().get(0).signatureName);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        button(DialogInterface.BUTTON_NEGATIVE);
        sync();
        // One crate of 8 at 1.1 gives 8.8.
        assertEquals(8.8, Double.parseDouble(server.rows(AppFlow.FARM, "StockTransaction").values().iterator().next().get("STN_VALUE")), 1e-9);

        DispatchActivity reopened = AppFlow.open(home, "Despatch");
        list(reopened).performItemClick(null, 0, 0);
        idle();
        // A reopened verified document hides the add product button entirely.
        assertEquals(View.GONE, top(reopened).getView().findViewById(R.id.add_product_button).getVisibility());
    }

    @Test
    public void saveAndEmailSendsThePdfToTheCustomer() throws Exception {
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        newDocument(screen, 1);
        addLine(screen, 0, "1", "2");
        // Without this registration the app has no mail handler, as the no-mail-app test shows.
        handles(screen, Intent.ACTION_SEND, "text/html");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        button(DialogInterface.BUTTON_POSITIVE);

        // The chooser's wrapped intent carries the customer's address and the PDF as a content URI
        // under the app's package authority.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"orders@grocers.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.nornemex.farmmanager", pdf.getAuthority());
        byte[] head = new byte[4];
        // Opening the URI through the content resolver checks that FileProvider serves the file;
        // only the first four bytes are read.
        screen.getContentResolver().openInputStream(pdf).read(head);
        assertEquals("%PDF", new String(head, "US-ASCII"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openedDocumentSavesItsChangedLine() throws Exception {
        serverDocuments();
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        list(screen).performItemClick(null, 0, 0);
        idle();
        // The seeded despatch has one line yet three rows show, so the list holds two rows besides
        // its lines.
        assertEquals(3, list(screen).getCount());
        list(screen).performItemClick(null, 1, 0);
        idle();
        // The loose count becomes 4 while the 2 crates of 8 stay: 16 + 4 = 20 units, and 20 × 1.1
        // = 22.0.
        type(screen, R.id.productEditCount, "4");
        click(screen, R.id.productEditConfirm);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        button(DialogInterface.BUTTON_NEGATIVE);
        sync();

        Map<String, Map<String, String>> lines = server.rows(AppFlow.FARM, "StockTransactionDetail");
        // The edited line keeps its GUID, so the server still has one detail, updated rather than
        // added.
        assertEquals(1, lines.size());
        assertEquals("20", lines.get("E5000000-0000-0000-0000-000000000001").get("STD_QUANTITY"));
        assertEquals(22.0, Double.parseDouble(server.rows(AppFlow.FARM, "StockTransaction").get(OUT_DOC).get("STN_VALUE")), 1e-9);
    }

    /** A despatch dated after OUT_DOC (so listed first), with no lines, to this contact. */
    private void laterDocument(String contact) {
        // Dated later than OUT_DOC, so it sorts to position 0 and OUT_DOC moves to position 1.
        server.putRow(AppFlow.FARM, "StockTransaction", row("STN_GUID", "E4000000-0000-0000-0000-000000000003",
                "STN_FRM_GUID", AppFlow.FARM, "STN_CON_GUID", contact, "STN_DATE", "2026-12-03T00:00:00",
                "STN_CREATED_DATE", "2026-12-03T09:00:00", "STN_DIRECTION", "O", "STN_STATUS", "C", "STN_CURRENCY", "S",
                "STN_VALUE", "0", "STN_WEIGHT", "0", "STN_REFERENCE", "HF-2633701"));
    }

    @Test
    public void lateLinesOfADocumentLeftBeforeTheyArriveStayOutOfTheNextOne() throws Exception {
        serverDocuments();
        laterDocument(GROCERS);
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        List<Runnable> replies = new ArrayList<>();
        // From here background tasks are collected instead of run, so each document's load reply
        // can be released later.
        ShadowPausedAsyncTask.overrideExecutor(replies::add);
        // Opens OUT_DOC, backs out before its reply arrives, then opens the later document.
        list(screen).performItemClick(null, 1, 0);
        idle();
        screen.onBackPressed();
        idle();
        list(screen).performItemClick(null, 0, 0);
        idle();

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Replies run in reverse: the later document's load first, then OUT_DOC's stale one. The
        // form must keep the later reference and its two rows with no lines.
        replies.get(1).run();
        replies.get(0).run();
        idle();

        assertEquals("HF-2633701", ((EditText) top(screen).getView().findViewById(R.id.name_field)).getText().toString());
        assertEquals(2, list(screen).getCount());
    }

    @Test
    public void openedDocumentPricesNewLinesForItsCustomer() throws Exception {
        serverDocuments();
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        list(screen).performItemClick(null, 0, 0);
        idle();
        addLine(screen, 1, "1", "0");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        button(DialogInterface.BUTTON_NEGATIVE);
        sync();

        Map<String, String> added = server.rows(AppFlow.FARM, "StockTransactionDetail").values().stream()
                .filter(l -> l.get("STD_PRD_GUID").equalsIgnoreCase("D0000000-0000-0000-0000-000000000002")).findFirst().get();
        // The new line takes 1.5, not the seeded line's 1.1; one crate adds 12.0 (8 units at 1.5)
        // to 17.6, for 29.6.
        assertEquals("1.5", added.get("STD_UNIT_VALUE"));
        assertEquals(29.6, Double.parseDouble(server.rows(AppFlow.FARM, "StockTransaction").get(OUT_DOC).get("STN_VALUE")), 1e-9);
    }

    @Test
    public void documentWithoutAKnownCustomerSavesOnceOneIsChosen() throws Exception {
        serverDocuments();
        // Gives the later document a contact GUID no test uses for a customer, plus one line of 1
        // crate of 8 at 1.2.
        laterDocument("E0000000-0000-0000-0000-0000000000FF");
        server.putRow(AppFlow.FARM, "StockTransactionDetail", row("STD_GUID", "E5000000-0000-0000-0000-000000000003",
                "STD_STN_GUID", "E4000000-0000-0000-0000-000000000003", "STD_PRD_GUID", "D0000000-0000-0000-0000-000000000001",
                "STD_PRA_GUID", "D2000000-0000-0000-0000-000000000001", "STD_UNIT_VALUE", "1.2", "STD_UNIT_WEIGHT", "0.25",
                "STD_PALLET", "N/A", "STD_CRATE_QUANTITY", "1", "STD_CRATE_SIZE", "8", "STD_QUANTITY", "8"));
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        list(screen).performItemClick(null, 0, 0);
        idle();

        // Both save and action_delete are expected to do nothing while the customer is unknown: no
        // prompt is answered and the screen stays open.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        idle();
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        idle();
        assertFalse(screen.isFinishing());

        click(screen, R.id.checkout_button);
        // Row 1 is the grocers; once chosen, save reaches its prompt and the document uploads with
        // that customer.
        list(screen).performItemClick(null, 1, 0);
        idle();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        button(DialogInterface.BUTTON_NEGATIVE);
        sync();
        assertTrue(screen.isFinishing());
        // Upper-cased so the comparison with the upper-case constant ignores case.
        assertEquals(GROCERS, server.rows(AppFlow.FARM, "StockTransaction").get("E4000000-0000-0000-0000-000000000003")
                .get("STN_CON_GUID").toUpperCase());
    }

    @Test
    public void packagingCountsOfAThousandOrMoreSurviveEditingTheOtherField() throws Exception {
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        newDocument(screen, 1);
        // Typed before a line is added; the count of 1200 must still come back whole after the
        // row's other field is edited.
        packaging(screen, 0, R.id.unit_price, "1200");
        addLine(screen, 0, "1", "0");
        packaging(screen, 0, R.id.quantity, "2");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        button(DialogInterface.BUTTON_NEGATIVE);
        sync();

        Map<String, String> trays = server.rows(AppFlow.FARM, "PackagingHire").values().stream()
                .filter(h -> h.get("PAH_PAK_GUID").equals("E2000000-0000-0000-0000-000000000001")).findFirst().get();
        assertEquals("1200", trays.get("PAH_QUANTITY_OUT"));
        assertEquals("2", trays.get("PAH_QUANTITY_IN"));
    }

    @Test
    public void documentLeftOpenWhenNoMailAppKeepsItsLinesForTheNextSave() throws Exception {
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        newDocument(screen, 1);
        addLine(screen, 0, "1", "0");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // No ACTION_SEND handler is registered, so choosing email leaves the screen open with its
        // one line, three rows, intact.
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
        assertEquals(3, list(screen).getCount());

        shadowOf(screen).clickMenuItem(R.id.action_save);
        button(DialogInterface.BUTTON_NEGATIVE);
        sync();
        assertTrue(screen.isFinishing());
        // The second save, without email, uploads the same single line: 8 × 1.1 = 8.8.
        assertEquals(8.8, Double.parseDouble(server.rows(AppFlow.FARM, "StockTransaction").values().iterator().next().get("STN_VALUE")), 1e-9);
    }

    @Test
    public void leavingAnEmptyCustomerListBeforeItLoadsDoesNotCrash() throws Exception {
        noActiveCustomers();
        DispatchActivity screen = AppFlow.open(AppFlow.home(), "Despatch");
        shadowOf(screen).clickMenuItem(R.id.action_export);
        idle();
        List<Runnable> loads = new ArrayList<>();
        // Collects the contact list load so the screen can be left before it finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        click(screen, R.id.checkout_button);
        screen.onBackPressed();
        idle();

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Replays the load after back; the test passes if it runs without throwing and
        // DispatchFragment is on top.
        for (Runnable load : loads) {
            load.run();
        }
        idle();
        assertEquals("DispatchFragment", top(screen).getTag());
    }
}
