/*
 * Picker is a farm worker identified by a sticker. It holds name, surname, team, nationality,
 * language and a default work type. It also has an in-memory current assignment, which
 * PickerSchedule reads to decide the work type of new time entries. Equality is by guid.
 */
package unnamed;

import java.util.UUID;

@Table(name = "Picker")
public class Picker implements Named {
    @Column(name = "PKR_GUID") @PrimaryKey
    public UUID guid;

    /**
     * The field is named number but maps to the PKR_ID column.
     */
    @Column(name = "PKR_ID")
    public int number;

    @Column(name = "PKR_FRM_GUID")
    public UUID farmGuid;

    @Column(name = "PKR_NAME")
    public String name;

    @Column(name = "PKR_STICKER") @Unique
    public String sticker;

    @Column(name = "PKR_ACTIVE")
    public boolean active;

    @Column(name = "PKR_SURNAME")
    public String surname;

    @Column(name = "PKR_WKT_GUID")
    public UUID workTypeGuid;

    @Column(name = "PKR_TEAM")
    public String team;

    @Column(name = "PKR_NATIONALITY")
    public String nationality;

    @Column(name = "PKR_LANGUAGE")
    public String language;

    /**
     * Not column-annotated, and null until setAssignment is called. PickerSchedule treats null as
     * no assignment.
     */
    @Transient
    private WorkType currentAssignment;

    public Picker(){
    }

    public UUID getGuid() {
        return guid;
    }

    public void setAssignment(WorkType currentAssignment) {
        this.currentAssignment = currentAssignment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public void setFarmGuid(UUID farmGuid) {
        this.farmGuid = farmGuid;
    }

    public String getSticker() {
        return sticker;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setWorkTypeGuid(UUID workTypeGuid) {
        this.workTypeGuid = workTypeGuid;
    }

    public UUID getFarmGuid() {
        return farmGuid;
    }

    public boolean isActive() {
        return active;
    }

    public UUID getWorkTypeGuid() {
        return workTypeGuid;
    }

    public String getTeam() {
        return team;
    }

    public WorkType getAssignment() {
        return currentAssignment;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Picker)
            return ((Picker)obj).guid.equals(guid);
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return sticker + " " + name + " " + surname;
    }
}
