/*
 * Asks for the picker list; with activeOnly true, the result keeps only pickers whose active flag
 * is set.
 */
package unnamed;

@HandledBy(handler = PickerListRequestHandler.class)
public class PickerListRequest extends Request {
    private final boolean activeOnly;

    public PickerListRequest(boolean activeOnly) {

        this.activeOnly = activeOnly;
    }

    public boolean getActiveOnly() {
        return activeOnly;
    }
}
