/*
 * Carries the contacts list that ContactListRequestHandler built; the constructor stores the
 * reference without copying.
 */
package unnamed;

import java.util.List;

public class ContactListResult extends BaseResult {
	private final List<Contact> contacts;

	public ContactListResult( List<Contact> contacts )
	{

		this.contacts = contacts;
	}

	public List<Contact> getContacts() {
		return contacts;
	}
}
