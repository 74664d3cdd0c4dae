package unnamed;

import java.util.UUID;

/**
 * One subscription per SUB_FRM_GUID primary key, mapping that farm GUID to a subscription id.
 */
@Table(name = "SY_SUBSCRIPTION")
public class SyncSubscription {

  @Column(name = "SUB_FRM_GUID")
  @PrimaryKey
  public UUID farmGuid;

  @Column(name = "SUB_ID")
  public UUID subscriptionId;

  public UUID getFarmGuid() {
    return farmGuid;
  }

  public void setFarmGuid(UUID farmGuid) {
    this.farmGuid = farmGuid;
  }

  public UUID getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(UUID subscriptionId) {
    this.subscriptionId = subscriptionId;
  }
}
