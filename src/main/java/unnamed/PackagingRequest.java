/*
 * Request for packaging; activeOnly keeps only rows with isHired "Y".
 */
package unnamed;

@HandledBy(handler = PackagingLoader.class)
public class PackagingRequest extends Request {
	public boolean activeOnly;
	public PackagingRequest(boolean activeOnly) {
		this.activeOnly = activeOnly;
	}
}
