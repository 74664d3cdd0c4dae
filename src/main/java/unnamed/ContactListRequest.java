/*
 * Asks for the contact list; with activeOnly true, the handler leaves out contacts whose active
 * flag is false.
 */
package unnamed;

@HandledBy(handler = ContactListRequestHandler.class)
public class ContactListRequest extends Request {
	private boolean activeOnly;

	public ContactListRequest( boolean activeOnly ) {

		this.activeOnly = activeOnly;
	}

	public boolean getActiveOnly() {
		return activeOnly;
	}
}
