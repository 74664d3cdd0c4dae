/*
 * Lets components register for and unregister from date change callbacks.
 */
package unnamed;

public interface DateListenerRegistry {
    void addDateListener(DateChangeListener listener);
    void removeDateListener(DateChangeListener listener);
}
