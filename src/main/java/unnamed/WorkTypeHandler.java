/*
 * Returns the work types with their breaks and parent types attached, along with a map of them by
 * guid. Breaks are loaded under the "worktypebreak" cache key and work types under "worktype".
 * When the break loader runs, it clears "worktype", so the next load attaches the fresh breaks.
 * When the work type loader runs, it clears "picker" in the same way.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class WorkTypeHandler extends ExecutorHandler {

    private final ValueCache cache;

    public WorkTypeHandler(Database database, ValueCache cache) {
        super(database, true);
        this.cache = cache;
    }

    protected WorkTypeResponse fetchWorkTypes(WorkTypeRequest request) {

        // Declared final so the work type loader below can read it.
        final List<WorkTypeBreak> breakRows = cache.get("worktypebreak", new Callable<List<WorkTypeBreak>>() {
            public List<WorkTypeBreak> call() {
                List<WorkTypeBreak> dbRows = executor.query(WorkTypeBreak.class,
                        "SELECT * FROM WorkTypeBreak");

                cache.invalidate("worktype");
                return dbRows;
            }
        });

        List<WorkType> workTypes = cache.get("worktype", new Callable<List<WorkType>>() {
            public List<WorkType> call() {
                List<WorkType> workTypes = executor.query(WorkType.class,
                        "SELECT * FROM WorkType");

                for (WorkTypeBreak b : breakRows) {
                    for (WorkType t : workTypes) {
                        // Guids are compared as strings. Each break goes to the first type with a
                        // matching guid, and a break with no match is skipped.
                        if (t.guid.toString().equals(b.workTypeGuid.toString())) {
                            t.getBreaks().add(b);
                            break;
                        }
                    }
                }

                // The parent is the work type whose guid equals this type's non-picking guid. If
                // none matches, the parent is left unset.
                for (WorkType t : workTypes) {
                    if (t.getNonPickingGuid() != null) {
                        for (WorkType pt : workTypes) {
                            if (pt.guid.toString().equals(t.getNonPickingGuid().toString())) {
                                t.setParent(pt);
                                break;
                            }
                        }
                    }
                }

                cache.invalidate("picker");
                return workTypes;
            }
        });

        // The map is rebuilt on every call from the list, and its values are the same objects as
        // in the list.
        HashMap<UUID, WorkType> workTypesById = new HashMap<UUID, WorkType>(workTypes.size());
        for (WorkType workType : workTypes) {
            workTypesById.put(workType.getGuid(), workType);
        }

        return new WorkTypeResponse(workTypes, workTypesById);
    }

    @Override
    protected BaseResult handleRequest(Request request) {
        return fetchWorkTypes((WorkTypeRequest) request);
    }
}
