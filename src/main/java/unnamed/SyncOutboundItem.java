/*
 * Persisted row for the SyncOutboundQueue table, with an auto-incremented integer key, a priority
 * and a string content; the mapping marks OBQ_PRIORITY as unique.
 */
package unnamed;

@Table(name = "SyncOutboundQueue")
public class SyncOutboundItem {

    @AutoIncrement
    @Column(name = "OBQ_ID")
    @PrimaryKey
    public int id;

    @Column(name = "OBQ_PRIORITY")
    @Unique
    public int priority;

    @Column(name = "OBQ_CONTENT")
    public String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getContent() {
        return content;
    }
}
