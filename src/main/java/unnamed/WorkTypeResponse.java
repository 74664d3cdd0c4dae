package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Pairs the work type list with a map keyed by guid, both built by WorkTypeHandler from the same
 * WorkType objects. A change made through one is therefore seen through the other.
 */
public class WorkTypeResponse extends BaseResult {

    private final List<WorkType> workTypes;
    private final HashMap<UUID, WorkType> workTypesById;

    public WorkTypeResponse(List<WorkType> workTypes, HashMap<UUID, WorkType> workTypesById) {
        this.workTypes = workTypes;
        this.workTypesById = workTypesById;
    }

    public List<WorkType> getWorkTypes() {
        return workTypes;
    }

    public HashMap<UUID, WorkType> getWorkTypesById() {
        return workTypesById;
    }
}
