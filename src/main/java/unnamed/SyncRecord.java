package unnamed;

public class SyncRecord {

    private String value;

    private String name;

    /**
     * order is an Integer and may be null; active and readOnly default to false.
     */
    private Integer order;

    private boolean active;

    private boolean readOnly;

    public String getName() {
        return name;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Integer getOrder() {
        return order;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

}
