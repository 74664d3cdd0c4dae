/*
 * Parameters for PickingReportHandler. mode selects the report, and recordGuid is handed to the
 * chosen builder (it is the stock id in stock mode). from and to are only used in picking mode,
 * and includeZero switches to grouping by product type.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

import unnamed.ReportEntry.EntryKind;

@HandledBy(handler = PickingReportHandler.class)
public class PickingReportRequest extends Request
{
	private Date from;
	private Date to;
	private UUID recordGuid;
	private EntryKind mode;
    private boolean includeZero;
	
	public PickingReportRequest(Date from, Date to, UUID recordGuid, EntryKind mode, boolean includeZero)
	{
		this.from = from;
		this.to = to;
		this.recordGuid = recordGuid;
		this.mode = mode;
		this.includeZero = includeZero;
	}

	public Date getFrom() {
		return from;
	}

	public void setMode(EntryKind mode) {
		this.mode = mode;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public void setRecordGuid(UUID recordGuid) {
		this.recordGuid = recordGuid;
	}

	public Date getTo() {
		return to;
	}

	public void setTo(Date to) {
		this.to = to;
	}

	public EntryKind getMode() {
		return mode;
	}

	public UUID getRecordGuid() {
		return recordGuid;
	}

    public boolean isIncludeZero() {
        return includeZero;
    }	
}
