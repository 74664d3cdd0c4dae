/*
 * Loads the DevicePermission rows for the session's current device through the cache, then indexes
 * them by permission name into a DevicePermissionMapResult.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class DevicePermissionMapRequestHandler extends ExecutorHandler {

	private final Session session;

	private final ValueCache cache;

	public DevicePermissionMapRequestHandler(Database executor, Session session, ValueCache cache) {
		super(executor,true);

		this.session = session;

		this.cache = cache;

	}

	protected DevicePermissionMapResult queryDevicePermissions( DevicePermissionMapRequest request)
	{
		// The key is the fixed string "devicepermission", so the session's device guid is read
		// only when the cache has to load.
		List<DevicePermission> data = cache.get("devicepermission", new Callable<List<DevicePermission>>() {
			@Override
			public List<DevicePermission> call() throws Exception {
				return load();
			}

			public List<DevicePermission> load() {

				return executor.query(DevicePermission.class, "SELECT * FROM DevicePermission WHERE DPM_DEV_GUID=?", session.getIdentity().getDeviceGuid());
			}
		});

		HashMap<String,DevicePermission> permissionsByName = new HashMap<>();

		// If two rows share a permission name, the one later in query order wins, since put
		// replaces the earlier entry.
		for(DevicePermission permission : data) {
			permissionsByName.put(permission.permission, permission);
		}

		return new DevicePermissionMapResult(permissionsByName);
	}

	@Override
	protected BaseResult handleRequest(Request request) {
		return queryDevicePermissions((DevicePermissionMapRequest) request);
	}
}
