/*
 * Combines the packed pair, the current clock reading and the delay policy's result for the extent
 * into one timeout through two ao0.c calls.
 */
package unnamed;

public final class AdaptiveTimeout implements TimeoutPolicy {
    public final DelayPolicy delayPolicy;
    public final Clock clock;
    public long lastTime;

    public AdaptiveTimeout(DelayPolicy delayPolicy, Clock clock) {
        this.delayPolicy = delayPolicy;
        this.clock = clock;
        this.lastTime = 0;
    }

    @Override
    public final long nextTimeout(PackedPair packedPair, long bound, CallInfo callInfo, long extent) {
        long now = clock.now();
        // a sentinel reading keeps the previous value
        if ((now & 0x7fffffff7fffffffL) == 9205357640488583168L) {
            now = lastTime;
        }
        // Stored so that a later sentinel reading reuses it; before any real reading that value is
        // 0.
        this.lastTime = now;
        long compute = this.delayPolicy.compute(extent, 0L, callInfo);
        long high = ((long) packedPair.first) << 32;
        // The mask stops sign extension: a second of -1 adds only 0xFFFFFFFF, which leaves first
        // intact in the high 32 bits.
        long low = packedPair.second;
        return ao0.c(ao0.c(high | (low & 0xFFFFFFFFL), MapsUtil.pack(now)), compute);
    }
}
