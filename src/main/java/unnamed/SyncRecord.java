/*
 * A plain holder for one column description: its data type, name, optional size, and primary-key
 * and indexed flags, each read and written through its own accessor.
 */
package unnamed;

public class SyncRecord {

    /**
     * dataType is a free string; nothing here limits its values.
     */
    private String dataType;

    private String name;

    /**
     * size is an Integer and may be null; primaryKey and indexed default to false.
     */
    private Integer size;

    private boolean primaryKey;

    private boolean indexed;

    public String getName() {
        return name;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    public Integer getSize() {
        return size;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isIndexed() {
        return indexed;
    }

}
