/*
 * TimingConfig that returns fixed constants: no delay, durations of 300 (short) and 400 (medium),
 * and a corner radius of 16.0, whatever the state.
 */
package unnamed;

public final class StaticTimingConfig implements TimingConfig {

    @Override
    public final long getDelay() {
        return 0L;
    }

    @Override
    public final long getMediumDuration() {
        return 400L;
    }

    @Override
    public final float getCornerRadius() {
        return 16.0f;
    }

    @Override
    public final long getShortDuration() {
        return 300L;
    }
}
