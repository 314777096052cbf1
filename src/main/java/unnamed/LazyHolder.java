/*
 * Pairs an initializer and a scope with a volatile cached-value slot and its own lock object.
 */
package unnamed;

public final class LazyHolder {
    public final Baseline initializer;
    public volatile CachedValue cachedValue;
    public final tt dispatcher;
    public final Object lock = new Object();

    public LazyHolder(Baseline baseline, tt scope) {
        this.initializer = baseline;
        this.dispatcher = scope;
    }
}
