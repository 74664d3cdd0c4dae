package unnamed;

/**
 * A class that maps rows to entities and back again.
 */
public class EntityConverters {

    /**
     * Converts a {@link SyncAnchorRecord} to a {@link SyncCursor}.
     * @param row The row to convert.
     * @return The converted entity.
     */
    public static SyncCursor toSyncAnchor(SyncAnchorRecord row) {
        // Param1-3 map to first, second and third in that order, and toSyncAnchorRow reverses this
        // exactly, so a round trip keeps the token and all three counters.
        SyncCursor entity = new SyncCursor();
        entity.setFirst(row.getParam1());
        entity.setSecond(row.getParam2());
        entity.setThird(row.getParam3());
        entity.setToken(row.getAnchorType());
        return entity;
    }

    /**
     * Converts a {@link SyncCursor} to a {@link SyncAnchorRecord}.
     * @param entity The entity to convert.
     * @return The converted row.
     */
    public static SyncAnchorRecord toSyncAnchorRow(SyncCursor entity) {
        SyncAnchorRecord row = new SyncAnchorRecord();
        row.setAnchorType(entity.getToken());
        row.setParam1(entity.getFirst());
        row.setParam2(entity.getSecond());
        row.setParam3(entity.getThird());
        return row;
    }

    /**
     * Converts a {@link SyncOutboundItem} to a {@link SyncRetryState}
     * @param row The {@link SyncOutboundItem} to convert.
     * @return The converted entity.
     */
    public static SyncRetryState toOutboundEntity(SyncOutboundItem row) {
        // Mirrors toOutboundRow field for field, so content, id and priority survive a round trip
        // through both methods unchanged.
        SyncRetryState entity = new SyncRetryState();
        entity.setLastError(row.getContent());
        entity.setRetryCount(row.getId());
        entity.setMaxRetries(row.getPriority());
        return entity;
    }

    /**
     * Converts a {@link SyncRetryState} to a {@link SyncOutboundItem}.
     * @param entity The entity to convert.
     * @return The converted row.
     */
    public static SyncOutboundItem toOutboundRow(SyncRetryState entity) {
        SyncOutboundItem row = new SyncOutboundItem();
        row.setContent(entity.getLastError());
        row.setId(entity.getRetryCount());
        row.setPriority(entity.getMaxRetries());
        return row;
    }

}
