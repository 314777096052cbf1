/*
 * Holds a dispatcher handle plus a key and value fixed at construction, and a mutable state and
 * scope, with the scope left unset.
 */
package unnamed;

public final class ChannelSlot
{
    public final ChannelHandle dispatcher;
    public final Object key;
    public final Object value;
    public int state;
    public CoroutineScopeHolder scope;

    public ChannelSlot(final ChannelHandle dispatcher, final int state, final Object key, final Object value) {
        this.dispatcher = dispatcher;
        this.key = key;
        this.value = value;
        this.state = state;
    }
}
