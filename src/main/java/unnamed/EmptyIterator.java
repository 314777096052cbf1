/*
 * Iterator that never reports a next element. While pending, both methods null-check the source;
 * next always returns null and clears pending on its first call.
 */
package unnamed;

import java.util.Iterator;

public final class EmptyIterator extends MapsUtil implements Iterator {
    public final SingleSource source;
    public boolean pending = true;

    public EmptyIterator(SingleSource source) {
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        if (this.pending) {
            // getClass throws NullPointerException if source is null, but only until next has been
            // called once.
            this.source.getClass();
        }
        return false;
    }

    @Override
    public final Object next() {
        if (this.pending) {
            this.pending = false;
            this.source.getClass();
            return null;
        }
        return null;
    }
}
