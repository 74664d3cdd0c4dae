package unnamed;

import java.util.UUID;

/**
 * Holds a transaction with two ids. The constructor's siteId becomes ownerId and its
 * subscriptionId becomes itemId.
 */
public class SyncEnvelope {

  private final UUID ownerId;
  private final UUID itemId;
  private final Transaction message;

  public SyncEnvelope(UUID siteId, UUID subscriptionId, Transaction message) {

    this.ownerId = siteId;
    this.itemId = subscriptionId;
    this.message = message;
  }

  public UUID getOwnerId() {
    return ownerId;
  }

  public UUID getItemId() {
    return itemId;
  }

  public Transaction getMessage() {
    return message;
  }
}
