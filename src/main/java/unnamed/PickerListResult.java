/*
 * Bundles the picker list with the work types, both as a list and as a map keyed by guid, all
 * stored as passed in without copying.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PickerListResult extends BaseResult {
	private final List<Picker> pickers;
	private final List<WorkType> worktypes;
	/**
	 * Guid-keyed lookup of the same work types that the worktypes list holds.
	 */
	private final HashMap<UUID, WorkType> worktypesById;

	public PickerListResult( List<Picker> pickers, List<WorkType> worktypes, HashMap<UUID,WorkType> worktypesById )
	{

		this.pickers = pickers;
		this.worktypes = worktypes;
		this.worktypesById = worktypesById;
	}

	public List<Picker> getPickers() {
		return pickers;
	}

	public List<WorkType> getWorktypes(){
		return worktypes;
	}

	public HashMap<UUID, WorkType> getWorktypesById() {
		return worktypesById;
	}
}
