/*
 * A request with no fields; @HandledBy routes it to DeviceMessageResendHandler.
 */
package unnamed;

@HandledBy(handler = DeviceMessageResendHandler.class)
public class DeviceMessageResendRequest extends Request {
}
