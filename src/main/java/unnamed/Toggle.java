/*
 * Mutable boolean holder that stays disabled until setEnabled(true) is called.
 */
package unnamed;

public class Toggle {

    private boolean enabled;

    public  Toggle() {}

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
