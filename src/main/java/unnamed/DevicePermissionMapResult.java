/*
 * Wraps a permission-name map and answers lookups with a caller-supplied fallback.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;

public class DevicePermissionMapResult extends BaseResult{
	private final HashMap<String, DevicePermission> permissions;

	public DevicePermissionMapResult( HashMap<String, DevicePermission> permissions)
	{

		this.permissions = permissions;
	}


	/**
	 * Returns the allowed value, or defaultValue when the name is missing, maps to null, or has
	 * allowed null or empty; e.g. allowed "" with default "no" gives "no".
	 */
	public String getValueOrDefault(String permission, String defaultValue) {

		DevicePermission p = permissions.containsKey(permission)?permissions.get(permission):null;

		return p==null || TextUtils.isEmpty(p.allowed)?defaultValue:p.allowed;
	}
}
