/*
 * Shared instances for the three sync directions, which SyncService.sync compares by identity.
 */
package unnamed;

public class SyncDirectionValue {

    public static SyncDirectionValue BOTH = new SyncDirectionValue(0);
    public static SyncDirectionValue UP = new SyncDirectionValue(1);
    public static SyncDirectionValue DOWN = new SyncDirectionValue(2);

    private int value;

    private SyncDirectionValue(int value) {
        setValue(value);
    }

    /**
     * Matching ignores case, and any other text, including null, yields DOWN, so an unknown name
     * gives a pull-only sync.
     */
    public static SyncDirectionValue parse(String value) {
        if ("Both".equalsIgnoreCase(value))
            return BOTH;
        if ("Up".equalsIgnoreCase(value))
            return UP;
        return DOWN;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
