/*
 * Builds the home screen menu, keeps the sync entry's subtitle in step with sync state, and opens
 * a screen for each menu entry. onCreate creates the static menu items and puts only the sync
 * entry in menuItems. It then looks up services, registers on the event bus and requests the
 * device permission map, whose callback rebuilds menuItems. onCreateView wraps that same list in a
 * MenuAdapter, so a list change shows up after notifyDataSetChanged. Taps go from MenuViewHolder
 * through the weakly held itemClickListener to onMenuItemSelected. Sync events and onResume's
 * status request set the sync subtitle, and the end and failure events also call updateTitle.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import com.nornemex.farmmanager.ui.AreaActivity;
import com.nornemex.farmmanager.ui.DispatchActivity;
import com.nornemex.farmmanager.ui.HarvestWeightChecksActivity;
import com.nornemex.farmmanager.ui.HarvesterOverviewActivity;
import com.nornemex.farmmanager.ui.HomeActivity;
import com.nornemex.farmmanager.ui.KioskActivity;
import com.nornemex.farmmanager.ui.PackagingHireActivity;
import com.nornemex.farmmanager.ui.PickingActivity;
import com.nornemex.farmmanager.ui.PickingHouseTotalActivity;
import com.nornemex.farmmanager.ui.PickingOverviewActivity;
import com.nornemex.farmmanager.ui.StockOverviewActivity;
import com.nornemex.farmmanager.ui.StockTakeActivity;
import com.nornemex.farmmanager.ui.TimeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeFragment extends InjectedDialogFragment {

    /**
     * These static items are reassigned on every onCreate, and onMenuItemSelected matches by
     * reference, so a tapped item only acts if it is the object currently held here.
     */
    private static HomeMenuItem syncItem;
    private static HomeMenuItem pickingItem;
    private static HomeMenuItem timeItem;
    private static HomeMenuItem houseTotalsItem;
    private static HomeMenuItem areaItem;
    private static HomeMenuItem stockTakeItem;
    private static HomeMenuItem dispatchItem;
    private static HomeMenuItem receiptItem;
    private static HomeMenuItem pickingOverviewItem;
    private static HomeMenuItem stockOverviewItem;
    private static HomeMenuItem kioskItem;
    private static HomeMenuItem weightCheckItem;
    private static HomeMenuItem harvesterOverviewItem;
    private static HomeMenuItem packagingHireItem;

    /**
     * MenuAdapter keeps this very list instance, so clearing or adding here changes what it shows
     * once notifyDataSetChanged runs.
     */
    private final ArrayList<HomeMenuItem> menuItems = new ArrayList<>();
    private NetworkChecker networkChecker;
    private RequestDispatcher requestService;
    private MenuAdapter menuAdapter;
    private SyncManager syncController;
    private FarmRepository repository;
    private EventBus eventBus;
    private Toolbar toolbar;

    private Exception syncError;

    /**
     * Held in a field because MenuAdapter and each MenuViewHolder keep only a WeakReference to it;
     * this strong reference keeps clicks working for as long as the fragment lives.
     */
    private MenuItemListener itemClickListener = new MenuItemListener() {
        @Override
        public void onMenuItemSelected(HomeMenuItem item) {
            HomeFragment.this.onMenuItemSelected(item);
        }
    };

    /**
     * One activity serves both flows: the DESPATCH extra is true for the dispatch entry and false
     * for the receipt entry.
     */
    private void startDispatchActivity(Context context, boolean despatch) {
        Intent i = new Intent(context, DispatchActivity.class);
        i.putExtra("DESPATCH", despatch);
        context.startActivity(i);
    }

    /**
     * Has three outcomes: a running sync only shows sync_started; an offline device with
     * listenForStartEvent true gets a toast and sync_failed_offline; any other case calls
     * startBoth. With listenForStartEvent false, an offline device still calls startBoth and sees
     * no toast.
     */
    private void refreshMenu(boolean listenForStartEvent) {
        if (syncController.isRunning()) {
            if(syncItem != null) {
                syncItem.setSubtitle(R.string.sync_started);
            }

            if(menuAdapter != null)
                menuAdapter.notifyDataSetChanged();
        }
        else if (!networkChecker.isOnline() && listenForStartEvent) {
            // listenForStartEvent is true only on a tap, where onMenuItemSelected has already
            // checked that getActivity() is not null.
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_cannot_connect_to_server, Toast.LENGTH_LONG).show();

            if(syncItem != null) {
                syncItem.setSubtitle(R.string.sync_failed_offline);
            }

            if(menuAdapter != null)
                menuAdapter.notifyDataSetChanged();
        }
        else {
            syncController.startBoth();
        }
    }

    /**
     * A null repository doubles as a run-once guard, so only the first sync end or failure sets
     * the title. The title is first set to the farm name, and the callback later replaces it with
     * "farm - company", for example "North Field - Acme".
     */
    private void updateTitle() {
        if(repository == null) {
            repository = ServiceLocatorHolder.getInstance().lookup(FarmRepository.class);
            final Farm farm = repository.getFarm();

            // The toolbar is null until onCreateView runs; copying the field means the null check
            // and the call see the same reference.
            final Toolbar currentToolbar = toolbar;
            if(farm != null && currentToolbar != null) {
                currentToolbar.setTitle(farm.getName());
            }

            // The callback captures farm, so a missing farm leaves the title alone even when the
            // company name arrives.
            requestService.dispatch(new CompanyNameRequest(), new DispatchCallback<CompanyNameRequest, CompanyNameResult>() {
                @Override
                public void onComplete(CompanyNameResult result, CompanyNameRequest request) {
                    Toolbar tb = toolbar;
                    if(tb != null && farm != null)
                        tb.setTitle(farm.getName() + " - " + result.getName());
                }
            });
        }
    }

    /**
     * Does nothing when detached (no activity) or when the item matches none of the static
     * entries.
     */
    public void onMenuItemSelected(HomeMenuItem item) {
        Context context = getActivity();
        if(context == null)
            return;

        if(item == syncItem) {
            // A tap passes true so that an offline device shows the toast and the
            // sync_failed_offline subtitle instead of starting a sync.
            refreshMenu(true);
        }
        else if (item == pickingItem) {
            Intent i = new Intent(context, PickingActivity.class);
            context.startActivity(i);
        }
        else if (item == timeItem) {
            Intent i = new Intent(context, TimeActivity.class);
            context.startActivity(i);
        }
        else if(item == houseTotalsItem) {
            Intent i = new Intent(context, PickingHouseTotalActivity.class);
            context.startActivity(i);
        }
        else if (item == areaItem) {
            Intent i = new Intent(context, AreaActivity.class);
            context.startActivity(i);
        }
        else if(item == stockTakeItem) {
            Intent i = new Intent(context, StockTakeActivity.class);
            context.startActivity(i);
        }
        else if (item == dispatchItem) {
            startDispatchActivity(context, true);
        }
        else if(item == receiptItem) {
            startDispatchActivity(context, false);
        }
        else if(item == pickingOverviewItem) {
            Intent i = new Intent(context, PickingOverviewActivity.class);
            context.startActivity(i);
        }
        else if(item == stockOverviewItem) {
            Intent i = new Intent(context, StockOverviewActivity.class);
            context.startActivity(i);
        }
        else if(item == kioskItem) {
            Intent i = new Intent(context, KioskActivity.class);
            context.startActivity(i);
        }
        else if(item == weightCheckItem) {
            Intent i = new Intent(context, HarvestWeightChecksActivity.class);
            context.startActivity(i);
        }
        else if(harvesterOverviewItem == item) {
            Intent intent = new Intent(context, HarvesterOverviewActivity.class);
            context.startActivity(intent);
        }
        else if(packagingHireItem == item) {
            Intent intent = new Intent(context, PackagingHireActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the items must exist before the permission callback adds them, and
        // refreshMenu at the end needs syncController and networkChecker looked up first.
        ServiceLocator locator = ServiceLocatorHolder.getInstance();

        syncItem = new HomeMenuItem(getString(R.string.sync), R.string.sync_required);
        pickingItem = new HomeMenuItem(getString(R.string.menu_record_pickings), R.string.menu_record_pickings_desc);
        timeItem = new HomeMenuItem(getString(R.string.menu_record_time), R.string.menu_record_time_desc);
        houseTotalsItem = new HomeMenuItem(getString(R.string.menu_record_house_totals), R.string.menu_record_house_totals_desc);
        areaItem = new HomeMenuItem(getString(R.string.menu_record_area), R.string.menu_record_area_desc);
        stockTakeItem = new HomeMenuItem(getString(R.string.menu_stock_take), R.string.menu_stock_take_desc);
        dispatchItem = new HomeMenuItem(getString(R.string.menu_despatch), R.string.menu_despatch_desc);
        receiptItem = new HomeMenuItem(getString(R.string.menu_receipt), R.string.menu_receipt_desc);
        pickingOverviewItem = new HomeMenuItem(getString(R.string.menu_picking_summary), R.string.menu_picking_summary_desc);
        stockOverviewItem = new HomeMenuItem(getString(R.string.menu_stock_summary), R.string.menu_stock_summary_desc);
        kioskItem = new HomeMenuItem(getString(R.string.menu_attendance), R.string.menu_attendance_desc);
        weightCheckItem = new HomeMenuItem(getString(R.string.weight_checks), R.string.weight_checks_desc);
        harvesterOverviewItem = new HomeMenuItem(getString(R.string.harvester_overview_caption), R.string.harvester_overview_subtitle);
        packagingHireItem = new HomeMenuItem(getString(R.string.packaging_hire), R.string.packaging_hire_subtitle);

        // Clearing first keeps a single sync entry if onCreate runs again on this instance.
        menuItems.clear();
        menuItems.add(syncItem);

        requestService = locator.lookup(RequestDispatcher.class);
        syncController = locator.lookup(SyncManager.class);
        eventBus = locator.lookup(EventBus.class);
        // Registration is needed for the @Subscribe sync handlers below; onDestroy undoes it.
        eventBus.register(this);
        networkChecker = locator.lookup(NetworkChecker.class);

        requestService.dispatch(new DevicePermissionMapRequest(), new DispatchCallback<DevicePermissionMapRequest, DevicePermissionMapResult>() {
            @Override
            public void onComplete(DevicePermissionMapResult result, DevicePermissionMapRequest request) {
                try {
                    // DaysAllowed defaults to "7"; if parsing throws, HomeActivity.pageLimit keeps
                    // its previous value.
                    HomeActivity.pageLimit = Integer.parseInt(result.getValueOrDefault("DaysAllowed", "7"));
                }
                catch (Exception ignored) {}

                // The list is rebuilt from scratch with the sync entry first, then each allowed
                // entry in the order of the checks below. Only the exact string "Y" counts, so "y"
                // hides an entry. Area and weight checks default to "N"; with an empty map the
                // list holds 12 entries, everything except those two.
                menuItems.clear();
                menuItems.add(syncItem);

                if (TextUtils.equals("Y", result.getValueOrDefault("Picking/RecordPicking/Start", "Y"))) {
                    menuItems.add(pickingItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Picking/RecordTime/Start", "Y"))) {
                    menuItems.add(timeItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Picking/RecordHouseTotals/Start", "Y"))) {
                    menuItems.add(houseTotalsItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Picking/RecordPickingArea/Start", "N"))) {
                    menuItems.add(areaItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Stock/StockTake/Start", "Y"))) {
                    menuItems.add(stockTakeItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Stock/Dispatch/Start", "Y"))) {
                    menuItems.add(dispatchItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Stock/Receipt/Start", "Y"))) {
                    menuItems.add(receiptItem);
                }

                if(TextUtils.equals("Y", result.getValueOrDefault("Picking/HarvesterOverview/Start", "Y"))) {
                    menuItems.add(harvesterOverviewItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Picking/Overview/Start", "Y"))) {
                    menuItems.add(pickingOverviewItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Stock/Overview/Start", "Y"))) {
                    menuItems.add(stockOverviewItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Attendance/Kiosk/Start", "Y"))) {
                    menuItems.add(kioskItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Picking/WeightCheck/Start", "N"))) {
                    menuItems.add(weightCheckItem);
                }

                if (TextUtils.equals("Y", result.getValueOrDefault("Stock/PackagingHire/Start", "Y"))) {
                    menuItems.add(packagingHireItem);
                }

                // The adapter is null if this callback finishes before onCreateView; the list is
                // still filled, and the adapter created later reads it.
                if(menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
            }
        });

        // Passing false starts a sync at creation unless one is already running, even when
        // offline, and shows no toast.
        refreshMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Placeholder title until updateTitle sets the farm name.
        toolbar.setTitle(R.string.app_name);

        // The adapter gets the same menuItems reference that the permission callback fills, not a
        // copy.
        menuAdapter = new MenuAdapter(menuItems, itemClickListener);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(menuAdapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(eventBus != null)
            eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // syncItem is only null before any onCreate has run, and there is then nothing to update.
        if(syncItem == null)
            return;

        // A running sync only refreshes the subtitle. Otherwise a status request decides: up to
        // date calls refreshMenu(false), which starts a sync unless one is already running; stale
        // sets sync_required; an unsuccessful response sets sync_failed.
        if(syncController.isRunning()) {
            syncItem.setSubtitle(R.string.sync_started);
            if(menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
        else {
            SyncStatusRequest syncRequest = new SyncStatusRequest();
            requestService.dispatch(syncRequest, new DispatchCallback<SyncStatusRequest, SyncStatusResponse>() {
                @Override
                public void onComplete(SyncStatusResponse response, SyncStatusRequest request) {
                    if(response.isSuccessful()) {
                        if(response.isUpToDate())
                            refreshMenu(false);
                        else
                            syncItem.setSubtitle(R.string.sync_required);
                    }
                    else {
                        syncItem.setSubtitle(R.string.sync_failed);
                    }

                    if(menuAdapter != null) {
                        menuAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    //region Sync Event Listeners

    @Subscribe
    public void syncEnd(SyncCompletedEvent e) {
        // Every end event sets the sync_completed subtitle and requests a resend of device messages.
        // The resend result is ignored.
        if(syncItem != null) {
            // Subtitles are read only when a row is bound, so each setSubtitle in these handlers
            // is followed by notifyDataSetChanged.
            syncItem.setSubtitle(R.string.sync_completed);

            DeviceMessageResendRequest resend = new DeviceMessageResendRequest();
            requestService.dispatch(resend, new DispatchCallback<DeviceMessageResendRequest, DeviceMessageResendResponse>() {
                @Override
                public void onComplete(DeviceMessageResendResponse result, DeviceMessageResendRequest request) {
                    /** Do nothing. **/
                }
            });
        }

        // Notifies even when syncItem is null, so rows are redrawn whenever an adapter exists.
        if(null != menuAdapter) {
            menuAdapter.notifyDataSetChanged();
        }

        // Takes effect only on the first call, while repository is still null.
        updateTitle();
    }

    @Subscribe
    public void syncError(SyncFailedEvent e) {
        if(syncItem != null) {
            // Unlike the offline case in refreshMenu, this subtitle says the data is not up to
            // date.
            syncItem.setSubtitle(R.string.sync_failed_data_not_uptodate);
        }

        if(null != menuAdapter) {
            menuAdapter.notifyDataSetChanged();
        }

        updateTitle();

        syncError = e.getException();
    }

    @Subscribe
    public void syncStart(SyncStartedEvent e) {
        if (syncItem != null) {
            syncItem.setSubtitle(R.string.sync_started);
        }

        if(null != menuAdapter) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    //endregion

    interface MenuItemListener {
        void onMenuItemSelected(HomeMenuItem item);
    }

    /**
     * Uses the raw Adapter type; onBindViewHolder casts to MenuViewHolder, which holds because
     * createMenuViewHolder is the only factory.
     */
    public static class MenuAdapter extends RecyclerView.Adapter{

        private final ArrayList<HomeMenuItem> items;

        /**
         * A weak reference, so the adapter doesn't keep the fragment's listener reachable;
         * HomeFragment.itemClickListener supplies the strong reference.
         */
        private final WeakReference<MenuItemListener> listenerRef;

        public MenuAdapter(ArrayList<HomeMenuItem> items, MenuItemListener listener) {
            this.items = items;
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMenuViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMenuViewHolder((MenuViewHolder)holder, position);
        }

        /**
         * Storing the item in the holder lets onClick report the item shown in that row; title and
         * subtitle are copied only at bind time.
         */
        public void bindMenuViewHolder(MenuViewHolder holder, int position) {
            HomeMenuItem item = items.get(position);
            holder.titleText.setText(item.getTitle());
            holder.subtitleText.setText(item.getSubtitle());
            holder.menuItem = item;
        }

        public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.home_activity_list_item, parent, false);
            // If the listener has already been collected, this passes null and the new holder
            // ignores its clicks.
            return new MenuViewHolder(view, listenerRef.get());
        }

        public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView titleText;
            TextView subtitleText;
            ImageView iconView;

            HomeMenuItem menuItem;
            WeakReference<MenuItemListener> listenerRef;

            public MenuViewHolder(View v, MenuItemListener clickListener) {
                super(v);

                listenerRef = new WeakReference<>(clickListener);

                titleText = (TextView)v.findViewById(R.id.title);
                subtitleText = (TextView)v.findViewById(R.id.subtitle);

                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Skips rows that were never bound and listeners that have been collected.
                if(menuItem == null || listenerRef.get() == null)
                    return;

                listenerRef.get().onMenuItemSelected(menuItem);
            }
        }
    }
}
