/*
 * A plain holder that pairs a table name with its list of SyncRecord rows, filled through setters.
 */
package unnamed;

import java.util.List;

public class TableSchema {

    /**
     * null until setName is called.
     */
    private String name;

    /**
     * items stays null until setItems is called; there is no default list.
     */
    private List<SyncRecord>  items;

    public List<SyncRecord> getItems() {
        return items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<SyncRecord> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }

}
