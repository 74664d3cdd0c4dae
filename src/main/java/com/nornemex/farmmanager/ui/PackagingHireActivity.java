/*
 * Drives a drill-down for packaging hire: the contact list, then a contact's packaging accounts,
 * then the hire entries for one account, then an editor for a single day's entry. Each step is a
 * fragment that calls back through a listener interface. The activity stores the chosen contact
 * and account, builds the next fragment's arguments from them and pushes that fragment into
 * R.id.container on the back stack. Loads and saves are requests sent through the
 * RequestDispatcher found via ServiceLocatorHolder, and results go to the fragment's callback. The
 * steps must run in order because later ones read the stored contact and packaging.
 */
package com.nornemex.farmmanager.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.nornemex.farmmanager.R;
import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.AccountListFragment;
import unnamed.BaseActivity;
import unnamed.Contact;
import unnamed.PackagingEntryEditFragment;
import unnamed.ContactListFragment;
import unnamed.ContactListRequest;
import unnamed.ContactListResult;
import unnamed.PackagingHire;
import unnamed.PackagingHireListRequest;
import unnamed.PackagingHireListResult;
import unnamed.PackagingHireOnDateRequest;
import unnamed.PackagingHireResponse;
import unnamed.PackagingHireBalanceRequest;
import unnamed.PackagingHireSummary;
import unnamed.PackagingHireOnDateResult;
import unnamed.PackagingLastHiresRequest;
import unnamed.PackagingLastHiresResult;
import unnamed.PackagingListFragment;
import unnamed.RequestDispatcher;
import unnamed.DispatchCallback;
import unnamed.ResultCallback;
import unnamed.ServiceLocatorHolder;
import unnamed.Analytics;

public class PackagingHireActivity extends BaseActivity implements ContactListFragment.ItemListListener, AccountListFragment.AccountListListener, PackagingListFragment.PackagingListListener, PackagingEntryEditFragment.EntryEditListener {

  /**
   * Current selection, set as the user goes deeper. openEntry and addEntry read contact and
   * packaging, so openItem and openAccount must have run first.
   */
  private Contact contact;
  /**
   * Packaging account chosen in openAccount; openEntry and addEntry take the packaging name and
   * guid from it.
   */
  private PackagingHireSummary packaging;
  private PackagingHire hire;


  /**
   * Opening an existing entry and adding a new one share this editor. It uses the same slide
   * animations and a back-stack entry, so back returns to the hire list.
   */
  private void showRecordEditor(Bundle args) {
    PackagingEntryEditFragment editor = new PackagingEntryEditFragment();
    editor.setArguments(args);
    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.container, editor)
        .addToBackStack("PackagingHireRecordEditorFragment").commit();
  }

  @Override
  public void onInitialize(Bundle savedInstanceState) {
    // The layout must be set before the transaction below so that R.id.container exists when the
    // contact list is placed.
    setContentView(R.layout.activity_packaging_hire);
    super.onInitialize(savedInstanceState);
    // The contact list replaces the container without a back-stack entry, so it is the root; with
    // an empty stack the home button finishes the activity.
    getSupportFragmentManager().beginTransaction().replace(R.id.container, new ContactListFragment()).commit();
    Analytics.trackEvent(this.getClass().getSimpleName(), "Opened");
  }

  @Override
  public void subscribeItems(final ResultCallback<List<Contact>> callback) {
    // The callback receives the contacts only when the dispatched request completes, not when this
    // method returns.
    final ContactListRequest request = new ContactListRequest(true);
    ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class).dispatch(request, new DispatchCallback<ContactListRequest, ContactListResult>() {
      @Override
      public void onComplete(ContactListResult response, ContactListRequest request) {
        callback.accept(response.getContacts());
      }
    });
  }

  @Override
  public void openItem(Contact contact) {
    // Stored for the later steps; openAccount, openEntry and addEntry read its name and guid.
    this.contact = contact;
    Bundle args = new Bundle();
    // Guids travel in the arguments as strings.
    args.putString("ContactName", contact.name);
    args.putString("ContactGuid", contact.guid.toString());

    AccountListFragment packaging = new AccountListFragment();
    packaging.setArguments(args);
    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.container, packaging).addToBackStack("CustomerPackagingStock")
        .commit();
    Analytics.trackEvent(this.getClass().getSimpleName(), "ShowContact");
  }

  @Override
  public void openEntry(PackagingHire hire) {
    // Kept so the editor is opened for an existing entry; addEntry clears it for a new one.
    this.hire = hire;
    Bundle args = new Bundle();
    args.putString("ContactName", contact.name);
    args.putString("ContactGuid", contact.guid.toString());
    args.putString("PackagingName", packaging.packaging.description);
    args.putString("PackagingGuid", packaging.packaging.guid.toString());
    // The date goes as epoch milliseconds; loadEntry takes the same contact, packaging and date to
    // find the day's balances.
    args.putLong("Date", hire.date.getTime());
    showRecordEditor(args);
    Analytics.trackEvent(this.getClass().getSimpleName(), "ShowEditor.Update");
  }

  @Override
  public void openAccount(PackagingHireSummary packaging) {
    // Reads contact, so openItem must have run; the account stored here is read by the editor
    // steps.
    this.packaging = packaging;
    Bundle args = new Bundle();
    args.putString("ContactName", contact.name);
    args.putString("ContactGuid", contact.guid.toString());
    args.putString("PackagingName", packaging.packaging.description);
    args.putString("PackagingGuid", packaging.packaging.guid.toString());

    PackagingListFragment packagingFragment = new PackagingListFragment();
    packagingFragment.setArguments(args);
    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.container, packagingFragment)
        .addToBackStack("CustomerPackagingStockStock").commit();
    Analytics.trackEvent(this.getClass().getSimpleName(), "ShowContactPackagingDetails");
  }

  @Override
  public void loadAccounts(UUID contactGuid, final ResultCallback<List<PackagingHireSummary>> callback) {
    // Uses the guid passed by the fragment, not the stored contact.
    PackagingLastHiresRequest packagingHiresRequest = new PackagingLastHiresRequest(contactGuid);
    ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class).dispatch(packagingHiresRequest, new DispatchCallback<PackagingLastHiresRequest, PackagingLastHiresResult>() {
      @Override
      public void onComplete(PackagingLastHiresResult response, PackagingLastHiresRequest request) {
        callback.accept(response.getItems());
      }
    });

  }

  @Override
  public void addEntry(UUID contactGuid, UUID packagingGuid) {
    // This opens the same editor as openEntry but with no hire and today's date,
    // for adding an entry.
    this.hire = null;
    // Arguments come from the stored contact and packaging, as in openEntry, so the editor shows
    // the same names and guids.
    Bundle args = new Bundle();
    args.putString("ContactName", contact.name);
    args.putString("ContactGuid", contact.guid.toString());
    args.putString("PackagingName", packaging.packaging.description);
    args.putString("PackagingGuid", packaging.packaging.guid.toString());
    args.putLong("Date", new DateOnly(new Date()).getTime());
    showRecordEditor(args);
    Analytics.trackEvent(this.getClass().getSimpleName(), "ShowEditor.Add");
  }

  @Override
  public void loadEntries(UUID contactGuid, UUID packagingGuid, final ResultCallback<List<PackagingHire>> callback) {
    PackagingHireListRequest hiresRequest = new PackagingHireListRequest(contactGuid, packagingGuid);
    ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class).dispatch(hiresRequest, new DispatchCallback<PackagingHireListRequest, PackagingHireListResult>() {
      @Override
      public void onComplete(PackagingHireListResult response, PackagingHireListRequest request) {
        callback.accept(response.getHires());
      }
    });
  }

  @Override
  public void saveEntry(UUID contactGuid, UUID packagingGuid, Date date, int start, int added, int used, int total) {
    // Sends start, added, used and total exactly as given; nothing here checks or computes them.
    PackagingHireBalanceRequest request = new PackagingHireBalanceRequest(contactGuid, packagingGuid, date, start, added, used, total);
    // The completion callback does nothing, and the event is logged right after dispatch, before
    // the save finishes.
    ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class).dispatch(request, new DispatchCallback<PackagingHireBalanceRequest, PackagingHireResponse>() {
      @Override
      public void onComplete(PackagingHireResponse response, PackagingHireBalanceRequest request) {
      }
    });
    Analytics.trackEvent(this.getClass().getSimpleName(), "SaveRecord");
  }

  @Override
  public void loadEntry(UUID contactGuid, UUID packagingGuid, Date date, final ResultCallback<PackagingEntryEditFragment.EntryValues> callback) {
    PackagingHireOnDateRequest onDateRequest = new PackagingHireOnDateRequest(contactGuid, packagingGuid, date);
    ServiceLocatorHolder.getInstance().lookup(RequestDispatcher.class).dispatch(onDateRequest, new DispatchCallback<PackagingHireOnDateRequest, PackagingHireOnDateResult>() {
      @Override
      public void onComplete(PackagingHireOnDateResult response, PackagingHireOnDateRequest request) {
        // Maps the day's balances onto the editor fields: opening to start, in to added, out to
        // used, and closing to total.
        PackagingEntryEditFragment.EntryValues values = new PackagingEntryEditFragment.EntryValues();
        values.start = response.getOpeningBalance();
        values.added = response.getQuantityIn();
        values.used = response.getQuantityOut();
        values.total = response.getClosingBalance();
        callback.accept(values);
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The home button is always consumed here: it finishes when the back stack is empty and
    // otherwise pops it.
    if (id == android.R.id.home) {
      if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
        this.finish();
        return true;
      }
      getSupportFragmentManager().popBackStack();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The support action bar can be null depending on the theme, hence the check.
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      bar.setDisplayHomeAsUpEnabled(true);
      bar.setTitle(R.string.title_packaging_hire);
    }
  }
}
