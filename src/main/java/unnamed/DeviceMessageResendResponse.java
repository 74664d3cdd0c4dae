/*
 * An empty result returned after a resend; it carries no counts.
 */
package unnamed;

public class DeviceMessageResendResponse extends BaseResult {
}
