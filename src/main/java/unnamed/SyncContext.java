package unnamed;

import java.util.UUID;

/**
 * Subscription id and farm GUID sent with every fetch URL and send body.
 */
public class SyncContext {

  private UUID subscriptionId;
  private UUID farmGuid;

  public UUID getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(UUID subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public UUID getFarmGuid() {
    return farmGuid;
  }

  public void setFarmGuid(UUID farmGuid) {
    this.farmGuid = farmGuid;
  }
}
