package unnamed;

import java.util.UUID;

/**
 * Holds a transaction with the subscription id and farm GUID of the sync that fetched it.
 */
public class SyncEnvelope {

  private final UUID subscriptionId;
  private final UUID farmGuid;
  private final Transaction message;

  public SyncEnvelope(UUID subscriptionId, UUID farmGuid, Transaction message) {

    this.subscriptionId = subscriptionId;
    this.farmGuid = farmGuid;
    this.message = message;
  }

  public UUID getSubscriptionId() {
    return subscriptionId;
  }

  public UUID getFarmGuid() {
    return farmGuid;
  }

  public Transaction getMessage() {
    return message;
  }
}
