package unnamed;

import java.util.UUID;

/**
 * One subscription per SUB_FRM_GUID primary key, mapping that frame GUID to a subscription id.
 */
@Table(name = "SY_SUBSCRIPTION")
public class SyncSubscription {

  @Column(name = "SUB_FRM_GUID")
  @PrimaryKey
  public UUID frameGuid;

  @Column(name = "SUB_ID")
  public UUID subscriptionId;

  public UUID getFrameGuid() {
    return frameGuid;
  }

  public void setFrameGuid(UUID frameGuid) {
    this.frameGuid = frameGuid;
  }

  public UUID getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(UUID subscriptionId) {
    this.subscriptionId = subscriptionId;
  }
}
