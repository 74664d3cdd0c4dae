/*
 * Holds the current Identity, which bundles credentials with a farm GUID and a device GUID.
 * Identity's fields are set only by its constructor, so changing any of them means building a new
 * Identity and passing it to setIdentity.
 */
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
	
	public static class Identity {
		private Credentials credentials;
		private UUID farmGuid;
		private UUID deviceGuid;
		public Identity(Credentials credentials, UUID farmGuid, UUID deviceGuid) {
			this.credentials = credentials;
			this.farmGuid = farmGuid;
			this.deviceGuid = deviceGuid;
		}
		public UUID getFarmGuid() {
			return farmGuid;
		}
		public Credentials getCredentials() {
			return credentials;
		}
		public UUID getDeviceGuid() {
			return deviceGuid;
		}
	}
}
