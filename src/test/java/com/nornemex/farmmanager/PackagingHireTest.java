/*
 * Robolectric flow tests for packaging hire accounts. Rows are planted on the stub farm server and
 * the screen is opened from Home. The tests then walk from the contact list to the account list to
 * an account's daily entries. Helpers always act on the fragment currently in R.id.container, so
 * every tap is followed by idling until the next screen has replaced it. The second test edits an
 * older day, adds a new one and syncs. It then checks on the server that each saved closing
 * balance was carried into the next day's opening.
 */
package com.nornemex.farmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nornemex.farmmanager.ui.PackagingHireActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;


/** Packaging hire accounts (issue 13), driven from Home against the stubs/ farm server. */
@RunWith(RobolectricTestRunner.class)
public class PackagingHireTest extends AppFlow {
    /**
     * Packaging GUID shared by both seeded rows, so they land in one account.
     */
    private static final String TRAY = "E2000000-0000-0000-0000-000000000001";

    @Before
    public void setUpData() throws Exception {
        // Two consecutive days for the same contact and packaging: 0 + 10 in - 0 out closes at 10,
        // then 10 + 0 in - 4 out closes at 6, so the account balance reads 6.
        hire("E6000000-0000-0000-0000-000000000001", "2026-12-01", "0", "10", "0", "10");
        hire("E6000000-0000-0000-0000-000000000002", "2026-12-02", "10", "0", "4", "6");
    }

    private void hire(String guid, String day, String opening, String in, String out, String closing) {
        // All values are strings as the server stores them. The date gets a midnight time part,
        // the same text form the second test matches to find today's entry.
        server.putRow(AppFlow.FARM, "PackagingHire", DispatchTest.row("PAH_GUID", guid, "PAH_FRM_GUID", AppFlow.FARM,
                "PAH_CON_GUID", DispatchTest.GROCERS, "PAH_PAK_GUID", TRAY, "PAH_DATE", day + "T00:00:00",
                "PAH_BALANCE_OPENING", opening, "PAH_QUANTITY_IN", in, "PAH_QUANTITY_OUT", out, "PAH_BALANCE_CLOSING", closing));
    }

    private static ListView list(PackagingHireActivity screen) {
        return top(screen).getView().findViewById(android.R.id.list);
    }

    private static Fragment top(PackagingHireActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String field(PackagingHireActivity screen, int id) {
        return text(top(screen).getView(), id);
    }

    private static void tap(PackagingHireActivity screen, int position) {
        // The item view is passed as null; only the position reaches the list's click listener.
        list(screen).performItemClick(null, position, 0);
        DispatchTest.idle();
    }

    /** Home "Packaging hire", then Green Grocers, then its blue tray account. */
    private static PackagingHireActivity trayAccount() throws Exception {
        PackagingHireActivity screen = AppFlow.open(AppFlow.home(), "Packaging hire");
        tap(screen, 1);
        tap(screen, 0);
        return screen;
    }

    @Test
    public void contactsLeadToTheirAccountBalancesAndEntries() throws Exception {
        PackagingHireActivity screen = AppFlow.open(AppFlow.home(), "Packaging hire");
        assertEquals(2, list(screen).getCount());
        assertEquals("Green Grocers Ltd", text(list(screen).getAdapter().getView(1, null, list(screen)), android.R.id.text1));
        tap(screen, 1);

        View tray = list(screen).getAdapter().getView(0, null, list(screen));
        assertEquals("Blue tray", text(tray, android.R.id.text1));
        assertEquals("Balance: 6.0", text(tray, android.R.id.text2));
        tap(screen, 0);

        // Entries are listed newest first, so row 0 is the second day: opening 10, 4 out, closing
        // 6.
        assertEquals(2, list(screen).getCount());
        View last = list(screen).getAdapter().getView(0, null, list(screen));
        assertEquals("10.0", text(last, R.id.opening_balance));
        assertEquals("4.0", text(last, R.id.quantity_out));
        assertEquals("6.0", text(last, R.id.closing_balance));
    }

    @Test
    public void savedDayIsUploadedAndItsClosingCarriedIntoLaterDays() throws Exception {
        PackagingHireActivity screen = trayAccount();
        // Row 1 is the older day; its editor shows the closing of 10 before any change.
        tap(screen, 1);
        assertEquals("10", field(screen, R.id.editor_total));
        // Setting the added quantity to 15 gives a total of 0 + 15 - 0 = 15.
        AppFlow.type(top(screen), R.id.editor_added, "15");
        assertEquals("15", field(screen, R.id.editor_total));
        top(screen).getView().findViewById(R.id.editor_save).performClick();
        DispatchTest.idle();

        // After the save, this menu item leads to an editor whose start is 11. The later day now
        // opens at 15 and still has 4 out, so 15 - 4 = 11 is carried forward.
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        DispatchTest.idle();
        assertEquals("11", field(screen, R.id.editor_start));
        // Using 3 from the start of 11 leaves a closing of 8 for the new entry.
        AppFlow.type(top(screen), R.id.editor_used, "3");
        top(screen).getView().findViewById(R.id.editor_save).performClick();
        DispatchTest.idle();
        // Sync uploads the local changes, so the server rows below reflect the edited day, the
        // recalculated later day and the new one.
        DispatchTest.sync();

        Map<String, Map<String, String>> rows = server.rows(AppFlow.FARM, "PackagingHire");
        assertEquals("15", rows.get("E6000000-0000-0000-0000-000000000001").get("PAH_BALANCE_CLOSING"));
        assertEquals("15", rows.get("E6000000-0000-0000-0000-000000000002").get("PAH_BALANCE_OPENING"));
        assertEquals("11", rows.get("E6000000-0000-0000-0000-000000000002").get("PAH_BALANCE_CLOSING"));
        // The new entry is dated today. Its server row is found by matching the same
        // date-plus-midnight text, since its GUID is not known here.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T00:00:00";
        Map<String, String> added = rows.values().stream().filter(r -> today.equals(r.get("PAH_DATE"))).findFirst().get();
        assertEquals("3", added.get("PAH_QUANTITY_OUT"));
        assertEquals("8", added.get("PAH_BALANCE_CLOSING"));
        // Three entries now: the two seeded days and the one added today.
        assertEquals(3, list(screen).getCount());
    }
}
