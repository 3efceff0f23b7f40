/*
 * Only a namespace; its Reply callback takes a single value of the reply type T.
 */
package messaging;

/** A message channel feature; replies go back to the caller on the other side of the channel. */
public interface Feature {

    /** Sends the reply to a message back over the channel. */
    interface Reply<T> {
        void reply(T reply);
    }
}
