/*
 * Farm holds one farm's settings: its name, currency, weight unit, active flag and SD card
 * preference for devices. It also holds an admin user id, cycle and flush intervals, two
 * admin-level passwords and a yield-from-picking setting. Each field is annotated with an FRM_
 * column in the Farm table. Every field except generateYieldFromPicking has a getter and a setter.
 * Contact and Farm share the Currency enum.
 */
package unnamed;

import java.util.UUID;

@Table(name = "Farm")
public class Farm {
    @Column(name = "FRM_GUID") @PrimaryKey
    public UUID guid;

    @Column(name = "FRM_NAME")
    public String name;

    @Column(name = "FRM_CURRENCY")
    public Currency currency;

    @Column(name = "FRM_WEIGHT_UNIT")
    public WeightUnit weightUnit;

    @Column(name = "FRM_ACTIVE")
    public boolean active;

    /**
     * Boxed, so it can be null when no value is stored, unlike the primitive active flag.
     */
    @Column(name = "FRM_DEVICE_USE_SDCARD")
    public Boolean deviceUseSdCard;

    @Column(name = "FRM_ADMIN_USER_ID")
    public UUID adminUserId;

    /**
     * These intervals are primitives and default to 0 until a value is set.
     */
    @Column(name = "FRM_CYCLE_INTERVAL")
    public int cycleInterval;

    @Column(name = "FRM_FLUSH_INTERVAL")
    public int flushInterval;

    @Column(name = "FRM_ADMIN_LEVEL1_PASSWORD")
    public String adminLevel1Password;

    @Column(name = "FRM_ADMIN_LEVEL2_PASSWORD")
    public String adminLevel2Password;

    /**
     * Stored as a String rather than a boolean, and the class has no accessor for it.
     */
    @Column(name = "FRM_GENERATE_YIELD_FROM_PICKING")
    public String generateYieldFromPicking;


    public UUID getGuid() {
        return guid;
    }

    public void setCycleInterval(int cycleInterval) {
        this.cycleInterval = cycleInterval;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setWeightUnit(WeightUnit weightUnit) {
        this.weightUnit = weightUnit;
    }

    public void setDeviceUseSdCard(Boolean deviceUseSdCard) {
        this.deviceUseSdCard = deviceUseSdCard;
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

    public String getName() {
        return name;
    }

    public void setFlushInterval(int flushInterval) {
        this.flushInterval = flushInterval;
    }

    public void setAdminLevel1Password(String adminLevel1Password) {
        this.adminLevel1Password = adminLevel1Password;
    }

    public void setAdminUserId(UUID adminUserId) {
        this.adminUserId = adminUserId;
    }

    /**
     * Returns the boxed value, so code that unboxes it into a boolean throws NullPointerException
     * when it is null.
     */
    public Boolean getDeviceUseSdCard() {
        return deviceUseSdCard;
    }

    public void setAdminLevel2Password(String adminLevel2Password) {
        this.adminLevel2Password = adminLevel2Password;
    }

    public Currency getCurrency() {
        return currency;
    }

    public WeightUnit getWeightUnit() {
        return weightUnit;
    }

    public boolean isActive() {
        return active;
    }

    public UUID getAdminUserId() {
        return adminUserId;
    }

    public int getCycleInterval() {
        return cycleInterval;
    }

    public int getFlushInterval() {
        return flushInterval;
    }

    public String getAdminLevel1Password() {
        return adminLevel1Password;
    }

    public String getAdminLevel2Password() {
        return adminLevel2Password;
    }
}
