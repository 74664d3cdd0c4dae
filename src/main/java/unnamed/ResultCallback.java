/*
 * Single-method callback that receives one result message.
 */
package unnamed;

public interface ResultCallback<TMessage> {
    void accept(final TMessage message);
}
