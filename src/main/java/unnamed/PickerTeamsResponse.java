/*
 * Result that hands a list of TeamFilter objects back to the caller, keeping the list reference
 * and returning it unchanged.
 */
package unnamed;

import java.util.List;

/**
 * Holds the team filter list exactly as passed, in handler order.
 */
public class PickerTeamsResponse extends BaseResult {

    private List<TeamFilter> pickers;

    public PickerTeamsResponse(List<TeamFilter> pickers) {
        this.pickers = pickers;
    }

    public List<TeamFilter> getPickers() {
        return this.pickers;
    }

}
