package unnamed;

import java.util.UUID;

public class Session {

	private Identity identity;

	public Identity getIdentity() {
		return identity;
	}

	public void setIdentity(Identity identity) {
		this.identity = identity;
	}
	
	/**
	 * Fields are set only in the constructor and have no setters.
	 */
	public static class Identity {
		private Credentials device;
		private UUID farmGuid;
		private UUID deviceGuid;
		public Identity(Credentials device, UUID farmGuid, UUID deviceGuid) {
			this.device = device;
			this.farmGuid = farmGuid;
			this.deviceGuid = deviceGuid;
		}
		public UUID getFarmGuid() {
			return farmGuid;
		}
		public Credentials getDevice() {
			return device;
		}
		public UUID getDeviceGuid() {
			return deviceGuid;
		}
	}
}
