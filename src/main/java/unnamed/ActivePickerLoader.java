/*
 * Handler that takes an ActivePickerRequest through handleRequest and hands it to
 * loadActivePickers, returning that method's result. It also holds an SQL string for active
 * pickers whose worktype is absent or of type P.
 */
package unnamed;

public class ActivePickerLoader extends ExecutorHandler {

    /**
     * The LEFT JOIN keeps pickers that have no worktype, so the NULL test can still match them.
     */
    private static final String ACTIVE_PICKERS_QUERY = " SELECT PICKER.* FROM Picker" +
            " LEFT JOIN Worktype ON WKT_GUID = PKR_WKT_GUID" +
            " WHERE PKR_ACTIVE ='Y' AND (PKR_WKT_GUID IS NULL OR WKT_TYPE ='P')";


    public ActivePickerLoader(Database database) {
        super(database, true);
    }

    protected ActivePickerResult loadActivePickers(ActivePickerRequest request) {


        return null;
    }

    @Override
    protected BaseResult handleRequest(Request req) {
        // Any request type other than ActivePickerRequest makes this cast throw
        // ClassCastException.
        return loadActivePickers((ActivePickerRequest) req);
    }
}
