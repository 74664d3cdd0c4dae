/*
 * Describes one dated report line: its kind, a reference text, a weight and an optional end date.
 * It has no column names. Values go in one by one through the setters and come back unchanged.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

public class ReportEntry {
    private UUID guid;
    private EntryKind kind;
    private String reference;
    private Date date;
    private double weight;
    private Date endDate;

    public UUID getGuid() {
        return guid;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setKind(EntryKind kind) {
        this.kind = kind;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public EntryKind getKind() {
        return kind;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getReference() {
        return reference;
    }

    public Date getDate() {
        return date;
    }

    public double getWeight() {
        return weight;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * The kind names match types elsewhere here, such as Stock and StockTransaction. Nothing in
     * this class links an entry to such a record beyond its guid and reference.
     */
    public enum EntryKind {
        Picking,
        Stock,
        StockTransaction,
        Estimate,
        Difference
    }
}
