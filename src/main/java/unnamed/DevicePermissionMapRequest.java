/*
 * Request with no fields; the annotation routes it to DevicePermissionMapRequestHandler.
 */
package unnamed;

@HandledBy(handler = DevicePermissionMapRequestHandler.class)
public class DevicePermissionMapRequest extends Request {
}
