/*
 * Derives a delay as one sixth of a rotation interval's duration, clamped between MIN_DELAY (five
 * minutes) and MAX_DELAY (one hour).
 */
package unnamed;

import java.time.Duration;

public abstract class DelayCalculator {

    public static final Duration MIN_DELAY;

    public static final Duration MAX_DELAY;

    static {
        Duration fiveMinutes;
        Duration oneHour;

        fiveMinutes = Duration.ofMinutes(5);
        fiveMinutes.getClass();
        MIN_DELAY = fiveMinutes;

        oneHour = Duration.ofHours(1);
        oneHour.getClass();
        MAX_DELAY = oneHour;
    }

    public static Duration coerceDelay(ForegroundPolicy interval) {
        interval.getClass();
        Duration durationSeconds = interval.getDuration();
        // Divides the whole seconds by 6, truncating and ignoring any sub-second part. A 15-minute
        // interval gives 150 s, raised to 5 minutes; 1 hour gives 10 minutes, unchanged; 12 hours
        // gives 2 hours, lowered to 1 hour.
        Duration div = Duration.ofSeconds(durationSeconds.getSeconds() / 6L);
        div.getClass();
        Duration min = MIN_DELAY;
        Duration max = MAX_DELAY;
        if (min != null && max != null) {
            if (min.compareTo(max) > 0) {
                throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
            }
            if (div.compareTo(min) < 0) {
                return min;
            }
            if (div.compareTo(max) > 0) {
                return max;
            }
        } else {
            if (min != null && div.compareTo(min) < 0) return min;
            if (max != null && div.compareTo(max) > 0) return max;
        }
        return div;
    }
}
