/*
 * Finishes setting up the locator that DatabaseFactory.create built, so that call must come first.
 * The services are registered, then a table is ensured for each entity in ENTITIES, in array
 * order. SyncManager and ActivityTracker are looked up last, after the tables exist. Their results
 * are discarded, so those lookups are made only for their side effects.
 */
package unnamed;

import com.google.common.eventbus.EventBus;

/**
 * Registers the services used after sign-in and creates every entity table, so the migrations and
 * the first reads find them. Runs on the main thread, where SyncManager and ActivityTracker are
 * built because each creates a Handler.
 */
public class DataBootstrap {

    /**
     * A new entity class needs an entry here, or its table is never ensured.
     */
    private static final Class<?>[] ENTITIES = {
            Contact.class, ContactProduct.class, Device.class, DeviceMessage.class, DevicePermission.class,
            DocketReference.class, Farm.class, House.class, HouseCycle.class, HouseCycleFlush.class,
            HouseCycleFlushArea.class, Packaging.class, PackagingHire.class, PackagingHireStockTransaction.class,
            Picker.class, PickingArea.class, PickingHouseTotal.class, PickingOverviewCache.class,
            PickingRecord.class, PickingTotalCache.class, Product.class, ProductAudit.class, ProductType.class,
            Setting.class, Stock.class, StockDetail.class, StockTransaction.class, StockTransactionDetail.class,
            SyncAnchorRecord.class, SyncOutboundItem.class, SyncSubscription.class, TimeEntry.class,
            WorkType.class, WorkTypeBreak.class, HarvestWeight.class};

    public static void register(ServiceLocator locator) {
        locator.register(ValueCache.class);
        // One EventBus instance, registered directly rather than by type.
        locator.registerInstance(EventBus.class, new EventBus());
        locator.register(FarmRepository.class);
        locator.register(SqlBuilder.class);
        locator.register(TransactionExecutor.class);
        locator.register(SyncHttpClient.class);
        locator.register(SyncSchemaHelper.class);
        locator.register(TransactionRunner.class);
        locator.register(AnchorStore.class);
        locator.register(TransactionQueue.class);
        locator.register(OutboundQueueDao.class);
        locator.register(SyncEngine.class);
        locator.register(ClientStateProvider.class);
        locator.register(SyncService.class);
        locator.register(SyncMessageSender.class);
        locator.register(PickingClient.class);
        locator.register(SyncManager.class);
        locator.register(ActivityTracker.class);

        // Database is registered as an instance by DatabaseFactory.create, not here.
        Database database = locator.lookup(Database.class);
        for (Class<?> entity : ENTITIES) {
            database.ensureTable(entity);
        }
        // Runs after every table is ensured.
        locator.lookup(SyncManager.class);
        locator.lookup(ActivityTracker.class);
    }
}
