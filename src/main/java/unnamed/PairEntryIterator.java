/*
 * Walks an ee1 by reading pairs from the inherited buffer f at position h, and returns each pair
 * as an n31 that also refers to the map.
 */
package unnamed;

public final class PairEntryIterator extends gc2 {
    public final ee1 map;

    public PairEntryIterator(ee1 map) {
        this.map = map;
    }

    @Override
    public final Object next() {
        // The buffer holds keys and values as consecutive pairs.
        int index = this.h;
        // Moving by two places the next call on the following key.
        this.h = index + 2;
        java.lang.Object[] buffer = this.f;
        java.lang.Object key = buffer[index];
        java.lang.Object value = buffer[index + 1];
        ee1 owner = this.map;
        return new n31(owner, key, value);
    }
}
