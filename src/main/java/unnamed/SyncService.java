/*
 * Runs a sync with the server under a lock on the service, pushing first and then pulling, as the
 * direction allows. Push takes batches of up to 25 outbound rows, sends each one and commits its
 * cursor, and repeats while the batch reports more. Pull fetches from the remote anchor, queues
 * the messages and processes the inbound queue, and repeats until the server reports no more.
 */
package unnamed;

import java.util.List;

public class SyncService {

  private final SyncEngine engine;
  private final SyncHttpClient httpClient;
  private final ClientStateProvider clientStateProvider;
  private final Session session;

  public SyncService(SyncEngine engine, SyncHttpClient httpClient, ClientStateProvider clientStateProvider, Session session) {
    this.engine = engine;
    this.httpClient = httpClient;
    this.clientStateProvider = clientStateProvider;
    this.session = session;
  }

  private void pullMessages(SyncContext clientInfo) {
    Holder<Boolean> hasMore = new Holder<>();
    hasMore.setValue(true);

    // hasMore starts true so at least one fetch happens; fetchMessages overwrites it on each
    // round.
    while (hasMore.getValue()) {
      SyncCursor cursor = engine.getRemoteAnchor();
      List<Transaction> msgs = httpClient.fetchMessages(clientInfo, cursor, hasMore);
      engine.applyMessages(clientInfo, cursor, msgs);
      engine.processQueue();
    }
  }

  private void pushMessages(SyncContext clientInfo) {
    boolean morePush = true;
    while (morePush) {
      SyncBatch batch = engine.fetchBatch(25);

      if (batch.getMessages().size() > 0) {
        httpClient.sendMessages(clientInfo, batch.getMessages());
        // The commits run only after sendMessages returns without throwing, so a failed send
        // leaves the rows queued.
        engine.commitRemote(batch.getCursor());
        engine.commitLocal(batch.getCursor());
      }
      // An empty batch ends the loop, because fetchBatch sets hasMore only after a full batch.
      morePush = batch.isHasMore();
    }
  }

  public void sync(SyncDirectionValue direction) {
    synchronized (this) {

      SyncContext context = clientStateProvider.getClientState(session.getIdentity().getFarmGuid());
      // DOWN skips push, UP skips pull, and BOTH runs both.
      if (direction != SyncDirectionValue.DOWN)
        pushMessages(context);

      if (direction != SyncDirectionValue.UP)
        pullMessages(context);
    }
  }

  /*
   * Adds a transaction to the sync queue for sending to the server.
   * */
  public void enqueue(Transaction trans) {
    engine.enqueueMessage(trans);
  }
}
