/*
 * Immutable pair of integer bounds, with start at least 0 and end not below start, and value
 * equality over both.
 */
package unnamed;

public final class Interval {

    public final int start;

    public final int end;

    public Interval(int start, int end) {
        this.start = start;
        this.end = end;
        if (!(start >= 0)) {
            Requirements.fail("negative start index");
        }
        // The check passes when end equals start, so an empty interval such as (3,3) is accepted.
        if (!(end >= start)) {
            Requirements.fail("end index greater than start");
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Interval)) {
            return false;
        }
        Interval interval = (Interval) obj;
        return this.start == interval.start && this.end == interval.end;
    }

    public final int hashCode() {
        // Equals 31*start + end; for example Interval(2,5) hashes to 67.
        return Integer.hashCode(this.end) + Integer.hashCode(this.start) * 31;
    }

    public final String toString() {
        return StringFormat.join("Interval(start=", this.start, ", end=", this.end, ")");
    }
}
