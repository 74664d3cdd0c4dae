/*
 * Immutable request that names a stock transaction, its contact, a date range and a list of
 * TransactionSummary items. It is routed by @HandledBy to PackagingHireSaveHandler, and every
 * field is set only in the constructor.
 */
package unnamed;

import com.nornemex.farmmanager.core.DateOnly;

import java.util.List;
import java.util.UUID;

/**
 * Carries what is needed to rebuild the packaging hire lines of one stock transaction. The handler
 * uses only toDate as the balance date.
 */
@HandledBy(handler = PackagingHireSaveHandler.class)
	public class PackagingHireTransactionsRequest extends Request {
	    /**
	     * DateOnly must be assignable to Date, because the handler passes getToDate() where it
	     * expects a Date.
	     */
	    private final DateOnly fromDate, toDate;
	    private final UUID transactionGuid, contactGuid;
	    /**
	     * The list is stored as given, not copied. A null list is accepted, and the handler then
	     * inserts no lines.
	     */
	    private final List<TransactionSummary> items;

	    public PackagingHireTransactionsRequest(DateOnly fromDate, DateOnly toDate, UUID transactionGuid, UUID contactGuid, List<TransactionSummary> items) {
	        this.fromDate = fromDate;
	        this.toDate = toDate;
	        this.transactionGuid = transactionGuid;
	        this.contactGuid = contactGuid;
	        this.items = items;
	    }

	    public DateOnly getFromDate() {
	        return fromDate;
	    }
	    public DateOnly getToDate() {
	        return toDate;
	    }
	    public UUID getTransactionGuid() {
	        return transactionGuid;
	    }
	    public UUID getContactGuid() {
	        return contactGuid;
	    }
	    public List<TransactionSummary> getItems() {
	        return items;
	    }
	}
