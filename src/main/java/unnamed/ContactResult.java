/*
 * Empty result returned after a contact is inserted and queued for sync.
 */
package unnamed;

public class ContactResult extends BaseResult {

}
