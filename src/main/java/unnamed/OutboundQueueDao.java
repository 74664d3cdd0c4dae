package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Access object used to interact with the underlying queue of items that have yet to be synced with the remote server.
 */
public class OutboundQueueDao {

    private final Database database;

    public OutboundQueueDao(Database database) {
        this.database = database;
    }

    /**
     * Inserts a transaction into the queue.
     * @param transaction The transaction to insert into the queue.
     * @return The generated id of record (transaction).
     */
    public int insert(Transaction transaction) {
        TransactionValidator.validate(transaction);

        SyncOutboundItem row = new SyncOutboundItem();
        row.setPriority(transaction.getPriority());
        if(TextUtils.isEmpty(transaction.getGuid())){
            transaction.setGuid(UUID.randomUUID().toString().toUpperCase(Locale.UK));
        }
        row.setContent(GsonUtils.toJson(transaction, GsonUtils.NamingStyle.None));
        this.database.insert(row);
        return row.getId();
    }

    /**
     * Retrieves a collection of transactions from the queue.
     * @param anchor The cursor that helps identify which collection of transactions to retrieve.
     * @param limit The maximum number of items to be returned.
     * @param filter Decides whether each transaction is included, skipped, or ends the fetch.
     * @return The list of transactions.
     */
    public List<Transaction> fetchTransactions(SyncCursor anchor, int limit, SyncRowFilter filter) {
        // Each priority has its own threshold: first for 1, second for 2, third for 3. Rows with
        // any other priority never match. With cursor (10, 4, 0) this returns priority-1 ids above
        // 10, priority-2 ids above 4 and every priority-3 row.
        List<SyncOutboundItem> rows = database.query(
                SyncOutboundItem.class,
                "SELECT OBQ_ID, OBQ_PRIORITY, OBQ_CONTENT FROM SyncOutboundQueue " +
                        "WHERE ((OBQ_PRIORITY = 1 AND OBQ_ID>?) OR " +
                        "(OBQ_PRIORITY = 2 AND OBQ_ID>?) OR " +
                        "(OBQ_PRIORITY = 3 AND OBQ_ID>?)) " +
                        "ORDER BY OBQ_PRIORITY ASC, OBQ_ID ASC LIMIT " + (limit + 1),
                anchor.getFirst(), anchor.getSecond(), anchor.getThird());
        List<Transaction> result = new ArrayList<>();
        outer:
        for (SyncOutboundItem row : rows) {
            // Id and priority are taken from the columns, overriding whatever the stored JSON
            // holds.
            Transaction entity = GsonUtils.fromJson(Transaction.class, row.getContent(), GsonUtils.NamingStyle.None);
            entity.setId(row.getId());
            entity.setPriority(row.getPriority());
            FilterResult resultFilter = filter.filter(entity);
            // Full ends the fetch without adding the current entity, No skips it, and any other
            // result keeps it.
            switch (resultFilter) {
                case Full:
                    break outer;
                case No:
                    continue;
                default:
                    result.add(entity);
                    break;
            }
        }
        return result;
    }

    public boolean hasPending(SyncCursor anchor) {
        // Uses the same per-priority thresholds as fetchTransactions, so it reports whether that
        // query would find any row.
        int count = database.queryOne(Integer.class,
                "SELECT COUNT(*) FROM SyncOutboundQueue " +
                        "WHERE ((OBQ_PRIORITY = 1 AND OBQ_ID>?) OR " +
                        "(OBQ_PRIORITY = 2 AND OBQ_ID>?) OR " +
                        "(OBQ_PRIORITY = 3 AND OBQ_ID>?)) " +
                        "ORDER BY OBQ_PRIORITY ASC, OBQ_ID ASC  ",
                anchor.getFirst(), anchor.getSecond(), anchor.getThird());
        return count>0;
    }

    /**
     * Deletes a specific collection of transactions from the queue.
     * @param cursor The cursor that identifies which transactions we want to delete from the queue.
     */
    public void deleteBefore(SyncCursor cursor) {
        // The comparison is strict: with second = 4, priority-2 ids 1-3 are deleted and id 4 is
        // kept.
        String statement =
                "DELETE FROM SyncOutboundQueue WHERE  (" +
                        "(OBQ_PRIORITY = 1 AND OBQ_ID<?) OR " +
                        "(OBQ_PRIORITY = 2 AND OBQ_ID<?) OR " +
                        "(OBQ_PRIORITY = 3 AND OBQ_ID<?)) ";
        database.execSql(statement, cursor.getFirst(), cursor.getSecond(), cursor.getThird());
    }

}
