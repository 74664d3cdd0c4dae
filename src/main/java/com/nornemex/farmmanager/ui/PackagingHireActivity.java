package com.nornemex.farmmanager.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.material.R;
import com.nornemex.farmmanager.core.DateOnly;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.AccountListFragment;
import unnamed.BaseActivity;
import unnamed.CrateListing;
import unnamed.EntryEditFragment;
import unnamed.ItemListFragment2;
import unnamed.ListRequest;
import unnamed.ListResponse;
import unnamed.PackagingHire;
import unnamed.PackagingHireListRequest;
import unnamed.PackagingHireListResult;
import unnamed.PackagingHireOnDateRequest;
import unnamed.PackagingHireResponse;
import unnamed.PackagingHireSaveRequest;
import unnamed.PackagingHireSummary;
import unnamed.PackagingHireSummary2;
import unnamed.PackagingLastHiresRequest;
import unnamed.PackagingLastHiresResult;
import unnamed.PackagingListFragment;
import unnamed.RequestDispatcher;
import unnamed.Callback2;
import unnamed.ResultCallback;
import unnamed.ServiceLocator;
import unnamed.Analytics;
import unnamed.bz;

/**
 * Flow: contact list, then the contact's packaging accounts, then that packaging's hire entries,
 * then the entry editor.
 */
public class PackagingHireActivity extends BaseActivity implements ItemListFragment2.ItemListListener, AccountListFragment.AccountListListener, PackagingListFragment.PackagingListListener, EntryEditFragment.EntryEditListener {

  /**
   * Current selection, set as the user goes deeper. openEntry and deletePackaging read contact and
   * packaging, so openItem and openAccount must have run first.
   */
  private CrateListing contact;
  private PackagingHireSummary packaging;
  private PackagingHire hire;


  private void showRecordEditor(Bundle args) {
    EntryEditFragment editor = new EntryEditFragment();
    editor.setArguments(args);
    n().a().a(2130772000, 2130772001, 2130771999, 2130772002).b(R.id.container, editor)
        .a("PackagingHireRecordEditorFragment").g();
  }

  @Override
  public void onInitialize(Bundle savedInstanceState) {
    setContentView(2131427446);
    super.onInitialize(savedInstanceState);
    n().a().b(R.id.container, new ItemListFragment2()).g();
    Analytics.trackEvent(this.getClass().getSimpleName(), "Opened");
  }

  @Override
  public void subscribeItems(final ResultCallback<List<CrateListing>> callback) {
    final ListRequest request = new ListRequest(true);
    ServiceLocator.getInstance().get(RequestDispatcher.class).dispatch(request, new Callback2<ListRequest, ListResponse>() {
      @Override
      public void onComplete(ListResponse response, ListRequest request) {
        callback.accept(response.getContacts());
      }
    });
  }

  @Override
  public void openItem(CrateListing contact) {
    this.contact = contact;
    Bundle args = new Bundle();
    // The next screens receive the contact by these keys; the same key names are reused on every
    // screen.
    args.putString("ContactName", contact.name);
    args.putString("ContactGuid", contact.guid.toString());

    AccountListFragment packaging = new AccountListFragment();
    packaging.setArguments(args);
    n().a().a(2130772000, 2130772001, 2130771999, 2130772002).b(R.id.container, packaging).a("CustomerPackagingStock")
        .g();
    Analytics.trackEvent(this.getClass().getSimpleName(), "ShowContact");
  }

  @Override
  public void openEntry(PackagingHire hire) {
    // Kept so the editor is opened for an existing entry; deletePackaging clears it for a new one.
    this.hire = hire;
    Bundle args = new Bundle();
    args.putString("ContactName", contact.name);
    args.putString("ContactGuid", contact.guid.toString());
    args.putString("PackagingName", packaging.packaging.name);
    args.putString("PackagingGuid", packaging.packaging.guid.toString());
    // The editor opens on the selected hire's date.
    args.putLong("Date", hire.date.getTime());
    showRecordEditor(args);
    Analytics.trackEvent(this.getClass().getSimpleName(), "ShowEditor.Update");
  }

  @Override
  public void openAccount(PackagingHireSummary packaging) {
    this.packaging = packaging;
    Bundle args = new Bundle();
    args.putString("ContactName", contact.name);
    args.putString("ContactGuid", contact.guid.toString());
    args.putString("PackagingName", packaging.packaging.name);
    args.putString("PackagingGuid", packaging.packaging.guid.toString());

    PackagingListFragment packagingFragment = new PackagingListFragment();
    packagingFragment.setArguments(args);
    n().a().a(2130772000, 2130772001, 2130771999, 2130772002).b(R.id.container, packagingFragment)
        .a("CustomerPackagingStockStock").g();
    Analytics.trackEvent(this.getClass().getSimpleName(), "ShowContactPackagingDetails");
  }

  @Override
  public void loadAccounts(UUID contactGuid, final ResultCallback<List<PackagingHireSummary>> callback) {
    PackagingLastHiresRequest packagingHiresRequest = new PackagingLastHiresRequest(contactGuid);
    ServiceLocator.getInstance().get(RequestDispatcher.class).dispatch(packagingHiresRequest, new Callback2<PackagingLastHiresRequest, PackagingLastHiresResult>() {
      @Override
      public void onComplete(PackagingLastHiresResult response, PackagingLastHiresRequest request) {
        callback.accept(response.getItems());
      }
    });

  }

  @Override
  public void deletePackaging(UUID contactGuid, UUID packagingGuid) {
    // Despite the name, this opens the same editor as openEntry but with no hire and today's date,
    // for adding an entry.
    this.hire = null;
    Bundle args = new Bundle();
    args.putString("ContactName", contact.name);
    args.putString("ContactGuid", contact.guid.toString());
    args.putString("PackagingName", packaging.packaging.name);
    args.putString("PackagingGuid", packaging.packaging.guid.toString());
    // DateOnly of now gives today's date for the new entry.
    args.putLong("Date", new DateOnly(new Date()).getTime());
    showRecordEditor(args);
    Analytics.trackEvent(this.getClass().getSimpleName(), "ShowEditor.Add");
  }

  @Override
  public void loadEntries(UUID contactGuid, UUID packagingGuid, final ResultCallback<List<PackagingHire>> callback) {
    PackagingHireListRequest hiresRequest = new PackagingHireListRequest(contactGuid, packagingGuid);
    ServiceLocator.getInstance().get(RequestDispatcher.class).dispatch(hiresRequest, new Callback2<PackagingHireListRequest, PackagingHireListResult>() {
      @Override
      public void onComplete(PackagingHireListResult response, PackagingHireListRequest request) {
        callback.accept(response.getHires());
      }
    });
  }

  @Override
  public void saveEntry(UUID contactGuid, UUID packagingGuid, Date date, int start, int total, int added, int used) {
    // The save result is ignored by the empty callback, and the tracking event is sent without
    // waiting for it.
    PackagingHireSaveRequest request = new PackagingHireSaveRequest(contactGuid, packagingGuid, date, start, total, added, used);
    ServiceLocator.getInstance().get(RequestDispatcher.class).dispatch(request, new Callback2<PackagingHireSaveRequest, PackagingHireResponse>() {
      @Override
      public void onComplete(PackagingHireResponse response, PackagingHireSaveRequest request) {
      }
    });
    Analytics.trackEvent(this.getClass().getSimpleName(), "SaveRecord");
  }

  @Override
  public void loadEntry(UUID contactGuid, UUID packagingGuid, Date date, final ResultCallback<EntryEditFragment.EntryValues> callback) {
    PackagingHireOnDateRequest onDateRequest = new PackagingHireOnDateRequest(contactGuid, packagingGuid, date);
    ServiceLocator.getInstance().get(RequestDispatcher.class).dispatch(onDateRequest, new Callback2<PackagingHireOnDateRequest, PackagingHireSummary2>() {
      @Override
      public void onComplete(PackagingHireSummary2 response, PackagingHireOnDateRequest request) {
        // Copies the four counts for the date into the editor's values.
        EntryEditFragment.EntryValues values = new EntryEditFragment.EntryValues();
        values.start = response.getStart();
        values.total = response.getTotal();
        values.added = response.getAdded();
        values.used = response.getUsed();
        callback.accept(values);
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The home button is always consumed here: it finishes when n().f() is 0 and otherwise calls
    // n().d().
    if (id == android.R.id.home) {
      if (n().f() == 0) {
        this.finish();
        return true;
      }
      n().d();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
    bz bar = d();
    if (bar != null) {
      bar.c(true);
      bar.e(2131624103);
    }
  }
}
