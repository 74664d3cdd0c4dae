/*
 * Loads the farm lazily and keeps it once found.
 */
package unnamed;

import java.util.List;

public class FarmRepository {

    private final Database database;

    private Farm farm;

    public FarmRepository(Database database)
    {
        this.database = database;
    }

    public Farm getFarm() {

        if (farm != null) return farm;

        final List<Farm> farms = database.query(Farm.class, "SELECT * FROM Farm");

        // The farm is cached only when exactly one row exists. With zero or several rows, null is
        // returned and the table is queried again on the next call.
        if (farms.size() == 1)
            farm = farms.get(0);

        return farm;
    }
}
