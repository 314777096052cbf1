/*
 * Adapts createSegment as a two-argument function reference, so a segment chain can build the
 * segment that follows a given one from an id and that predecessor.
 */
package unnamed;

import java.util.Objects;

// Function reference to createSegment: builds the segment that follows the given one.
public final class SegmentCreator extends FunctionReferenceImpl implements Function2 {
    public static final SegmentCreator instance = new SegmentCreator(2, ChannelSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);

    @Override
    public final Object invoke(Object id, Object prev) {
        long longValue = ((Number)id).longValue();
        ChannelSegment channelsegment = (ChannelSegment) prev;
        ChannelSegment sentinel = ChannelSegments.sentinel;
        // The predecessor must be non-null and so must its g field, or a NullPointerException is
        // thrown; the id is unboxed from any Number.
        return new ChannelSegment(longValue, channelsegment, Objects.requireNonNull(channelsegment.g), 0);
    }

    public SegmentCreator(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
