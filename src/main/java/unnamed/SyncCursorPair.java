/*
 * Pairs the local cursor, which bounds the outbound queue, with the remote cursor used when
 * fetching inbound messages.
 */
package unnamed;

public class SyncCursorPair {

  private final SyncCursor local;
  private final SyncCursor remote;

  public SyncCursorPair(SyncCursor local, SyncCursor remote) {
    this.local = local;
    this.remote = remote;
  }

  public SyncCursor getLocal() {
    return local;
  }

  public SyncCursor getRemote() {
    return remote;
  }
}
