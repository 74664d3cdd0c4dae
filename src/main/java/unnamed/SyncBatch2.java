package unnamed;

import java.util.List;

public class SyncBatch2 {

    private String cursor;

    /**
     * items stays null until setItems is called; there is no default list.
     */
    private List<SyncRecord>  items;

    public List<SyncRecord> getItems() {
        return items;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setItems(List<SyncRecord> items) {
        this.items = items;
    }

    public String getCursor() {
        return cursor;
    }

}
