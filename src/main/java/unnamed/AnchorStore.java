/*
 * Loads and saves the two sync cursors kept in the SyncAnchor table, one stored under
 * SyncTypeCodes.CLIENT_TYPE as the local anchor and one under SERVER_TYPE as the remote anchor.
 * getAnchors reads every row, finds or inserts the row for each type, and returns copies of both.
 * setLocalAnchor and setRemoteAnchor only issue updates, so the rows they change are the ones
 * inserted by findOrCreateAnchor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the anchors stored in the database.
 */
public class AnchorStore {

    private final Database database;

    public AnchorStore(Database database) {
        this.database = database;
    }

    /**
     * Does a linear search by token. If no row matches, it inserts a new cursor that has only the
     * token set, so its three counters keep whatever values SyncCursor starts with.
     */
    private SyncCursor findOrCreateAnchor(List<SyncCursor> anchors, String target) {
        SyncCursor anchor = null;
        for (SyncCursor candidate : anchors) {
            if (candidate.getToken().equals(target)) {
                anchor = candidate;
                break;
            }
        }
        if (anchor == null) {
            anchor = new SyncCursor();
            anchor.setToken(target);
            database.insert(EntityConverters.toSyncAnchorRow(anchor));
        }
        // The returned copy carries the three counters but not the token; saveAnchor puts the name
        // back before writing.
        SyncCursor result = new SyncCursor();
        result.setFirst(anchor.getFirst());
        result.setSecond(anchor.getSecond());
        result.setThird(anchor.getThird());
        return result;
    }

    private void saveAnchor(String name, SyncCursor anchor) {
        SyncCursor temp = new SyncCursor();
        temp.setToken(name);
        temp.setFirst(anchor.getFirst());
        temp.setSecond(anchor.getSecond());
        temp.setThird(anchor.getThird());
        database.update(EntityConverters.toSyncAnchorRow(temp));
    }

    public SyncCursorPair getAnchors() {
        List<SyncAnchorRecord> rows = database.query(
                SyncAnchorRecord.class,
                "SELECT * FROM SyncAnchor");
        List<SyncCursor> anchors = new ArrayList<>();
        for (SyncAnchorRecord row : rows) {
            anchors.add(EntityConverters.toSyncAnchor(row));
        }
        SyncCursor local = findOrCreateAnchor(anchors, SyncTypeCodes.CLIENT_TYPE);
        SyncCursor remote = findOrCreateAnchor(anchors, SyncTypeCodes.SERVER_TYPE);
        // The remote cursor goes first and the local cursor second, the reverse of the order they
        // are loaded in.
        return new SyncCursorPair(remote, local);
    }

    public void setLocalAnchor(SyncCursor value) {
        saveAnchor(SyncTypeCodes.CLIENT_TYPE, value);
    }

    public void setRemoteAnchor(SyncCursor value) {
        saveAnchor(SyncTypeCodes.SERVER_TYPE, value);
    }

}
