/*
 * Builds the contact list from two cached lists: all ContactProduct rows, and all Contact rows
 * ordered by name with their active products attached. Reloading ContactProduct invalidates the
 * Contact entry, so the same call then rebuilds contacts against the fresh products. The
 * activeOnly filter runs after both cache reads and fills a new list, so the cached list still
 * holds inactive contacts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class ContactListRequestHandler extends ExecutorHandler {
	private final ValueCache cache;

	public ContactListRequestHandler(Database executor, ValueCache cache) {
		super(executor,true);


		this.cache = cache;
	}

	protected ContactListResult queryContacts(ContactListRequest request) {

		List<ContactProduct> contactProducts = cache.get("ContactProduct", new Callable<List<ContactProduct>>() {
			public List<ContactProduct> load() {

				// Dropping the cached contacts here forces the next read to rebuild them, because
				// the products they carry come from this list.
				cache.invalidate("Contact");

				return executor.query(ContactProduct.class, "SELECT * FROM ContactProduct");
			}

			@Override
			public List<ContactProduct> call() throws Exception {
				return load();
			}
		});



		List<Contact> contacts = cache.get("Contact", new Callable<List<Contact>>() {
			public List<Contact> load() {
				// Guid-to-contact index, filled while rows arrive, so each product finds its
				// contact without a scan of the list.
				HashMap<UUID, Contact> contactLookup = new HashMap<>();

				List<Contact> clist = executor.query(Contact.class, "SELECT * FROM Contact ORDER BY CON_NAME",new RowCallback<Contact>() {
					@Override
					public void onRow(Contact item) {
						contactLookup.put(item.guid,item);
					}
				});

				for (ContactProduct contactProduct : contactProducts) {

					// Inactive products are never attached, and a product whose contact guid
					// matches no loaded contact is skipped.
					if(!contactProduct.active) {
						continue;
					}

					Contact contact = contactLookup.get(contactProduct.contactGuid);

					if (contact != null) {
						contact.getContactProducts().add(contactProduct);
					}

				}

				return clist;

			}

			@Override
			public List<Contact> call() throws Exception {
				return load();
			}
		});


		List<Contact> results = new ArrayList<>();
		boolean activeOnly = request.getActiveOnly();
		// Example: with A active and B inactive, activeOnly true returns [A], and false returns
		// [A, B] in name order.
		for (Contact c : contacts) {
			if(activeOnly && !c.active) {
				continue;
			}

			results.add(c);
		}

		return new ContactListResult(results);
	}

	@Override
	protected BaseResult handleRequest(Request request) {
		return queryContacts((ContactListRequest) request);
	}
}
