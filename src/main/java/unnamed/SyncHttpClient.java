/*
 * REST client for the sync service, built on RestServiceBase under the sync path with both
 * timeouts tripled. It fetches inbound transactions for a farm and subscription from the cursor's
 * first two counters, posts outbound transactions in a single request, and fetches a table schema
 * by name. The nested classes are the request and response bodies.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SyncHttpClient extends RestServiceBase {

    public static class FetchResponse {
        public boolean hasMore;
        public ArrayList<Transaction> messages;
    }

    public SyncHttpClient(Session session) {
        super("sync", true, session);

        // Multiplies whatever defaults the base class set; for example, a 10000 ms read timeout
        // becomes 30000 ms.
        readTimeout *= 3;
        connectTimeout *= 3;
    }

    public List<Transaction> fetchMessages(SyncContext clientState, SyncCursor cursor, Holder<Boolean> hasMoreHolder) {
        // Builds "out/{farm}/{subscription}?a1={first}&a2={second}"; the third counter is not part of
        // the query.
        String url = "out/" +
                clientState.getFarmGuid().toString() + "/" +
                clientState.getSubscriptionId().toString() + "?" +
                "a1=" + Integer.toString(cursor.getFirst()) + "&" +
                "a2=" + Integer.toString(cursor.getSecond());

        FetchResponse response = get(buildUrl(url), FetchResponse.class);
        // Writes the server's hasMore flag into the caller's holder, and that flag drives the pull
        // loop in SyncService.
        hasMoreHolder.setValue(response.hasMore);
        return response.messages;
    }

    public class SendRequest {
        public String subscriptionId;
        public String farmGuid;
        public Vector<Transaction> messages;
    }

    /*
     * Sends the local message queue to the sync server.
     * */
    public void sendMessages(SyncContext clientInfo, List<Transaction> msgs) {
        SendRequest req = new SendRequest();
        req.subscriptionId = clientInfo.getSubscriptionId().toString();
        req.farmGuid = clientInfo.getFarmGuid().toString();
        // Copies the list into a Vector for the request body.
        req.messages = new Vector<>(msgs);

        postWithoutResponse(buildUrl("/in"), req);
    }

    public static class SchemaResponse {
        private TableSchema schema;

        public TableSchema getSchema() {
            return schema;
        }

        public void setSchema(TableSchema schema) {
            this.schema = schema;
        }
    }

    public TableSchema fetchSchema(String tableName) {
        // A null response yields null, which handleSyncError treats as no schema and answers with
        // Throw.
        SchemaResponse response = get(buildUrl("schema/" + tableName), SchemaResponse.class);
        if (response == null)
            return null;
        return response.getSchema();
    }
}
