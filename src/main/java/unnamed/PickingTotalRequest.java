/*
 * Immutable input for adding house totals: the day, the house and a map from product GUID to
 * quantity.
 */
package unnamed;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;

@HandledBy(handler = PickingTotalHandler.class)
public class PickingTotalRequest extends Request {

    private final Date date;

    private final UUID houseGuid;

    /**
     * Insertion-ordered map, held by reference, whose order sets the order of the queued sync
     * messages.
     */
    private final LinkedHashMap<UUID, Integer> quantities;

    public PickingTotalRequest(Date date, UUID houseGuid, LinkedHashMap<UUID, Integer> quantities) {
        this.date = date;
        this.houseGuid = houseGuid;
        this.quantities = quantities;
    }

    public Date getDate() {
        return this.date;
    }

    public UUID getHouseGuid() {
        return this.houseGuid;
    }

    public LinkedHashMap<UUID, Integer> getQuantities() {
        return this.quantities;
    }
}
