/*
 * Immutable triple of start index, size and source. Construction checks that the start is not
 * negative and the size is at least one.
 */
package unnamed;

public final class IndexRange {
    public final int startIndex;

    public final int size;

    public final RangeSource source;

    public IndexRange(int startIndex, int size, RangeSource source) {
        this.startIndex = startIndex;
        this.size = size;
        this.source = source;
        if (startIndex < 0) {
            Requirements.fail("startIndex should be >= 0");
        }

        if (size <= 0) {
            Requirements.fail("size should be > 0");
        }

    }
}
