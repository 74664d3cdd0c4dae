/*
 * Wraps the contact to create; ContactHandler changes this same object before inserting it.
 */
package unnamed;

@HandledBy(handler = ContactHandler.class)
public class ContactRequest extends Request {

    private Contact contact;

    public ContactRequest(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return this.contact;
    }
}
