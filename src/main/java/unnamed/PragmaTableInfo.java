package unnamed;

public class PragmaTableInfo {
    @Column(name = "cid")
    public int columnId;
    @Column(name = "name")
    public String name;
    @Column(name = "type")
    public String type;
    /**
     * Nonzero when the column is declared NOT NULL.
     */
    @Column(name = "notnull")
    public int notNull;
    @Column(name = "dflt_value")
    public String defaultValue;
    /**
     * Zero when the column is not part of the primary key.
     */
    @Column(name = "pk")
    public int primaryKey;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNotNull(int notNull) {
        this.notNull = notNull;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getNotNull() {
        return notNull;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getPrimaryKey() {
        return primaryKey;
    }


}
