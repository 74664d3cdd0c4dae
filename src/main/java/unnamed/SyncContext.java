package unnamed;

import java.util.UUID;

/**
 * Frame and device GUIDs sent with every fetch URL and send body.
 */
public class SyncContext {

  private UUID frameGuid;
  private UUID deviceGuid;

  public UUID getFrameGuid() {
    return frameGuid;
  }

  public void setFrameGuid(UUID siteGuid) {
    this.frameGuid = siteGuid;
  }

  public UUID getDeviceGuid() {
    return deviceGuid;
  }

  public void setDeviceGuid(UUID deviceGuid) {
    this.deviceGuid = deviceGuid;
  }
}
