/*
 * Result of PickingReportHandler. lines stays null when no picking cache row matched the range.
 */
package unnamed;

import java.util.List;

public class ReportLines extends BaseResult
{
	private List<CountSummary> lines;

	public List<CountSummary> getLines() {
		return lines;
	}

	public void setLines(List<CountSummary> lines) {
		this.lines = lines;
	}
	
}
