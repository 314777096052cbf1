/*
 * Wraps a measured layout result together with the scroll state of its lines, forwarding size,
 * baselines, headers, source and release to the inner measurable. withScrollOffset tries to move
 * the page in place by a small pixel delta. When every check passes, it shifts the offsets of the
 * line items it holds, which the returned copy shares, and returns a copy with an updated start
 * index. When any check fails, it returns null before touching any item. packedSize combines the
 * inner height and width into one long.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class MeasuredPage implements Measurable
{
    /**
     * Item whose sizeWithSpacing bounds the new start index; when it is null, no scroll is
     * attempted.
     */
    public final LayoutItem chunk;
    public final int startIndex;
    public final boolean reversed;
    /**
     * In copies made by withScrollOffset, holds the applied delta as a float.
     */
    public final float scale;
    public final Measurable measurable;
    public final float spacing;
    public final boolean vertical;
    public final ScopeProvider content;
    public final ScreenDensity contentSource;
    public final long packedOffset;
    public final int lineCount;
    public final List lines;
    public final int lineStart;
    public final int lineEnd;
    public final int lineSpacing;
    public final AxisOrientation layoutInfo;
    public final int firstIndex;
    public final int lastIndex;

    public MeasuredPage(final LayoutItem chunk, final int startIndex, final boolean reversed, final float scale, final Measurable measurable, final float spacing, final boolean vertical, final ScopeProvider content, final ScreenDensity contentSource, final long packedOffset, final int lineCount, final List lines, final int lineStart, final int lineEnd, final int lineSpacing, final AxisOrientation layoutInfo, final int firstIndex, final int lastIndex) {
        this.chunk = chunk;
        this.startIndex = startIndex;
        this.reversed = reversed;
        this.scale = scale;
        this.measurable = measurable;
        this.spacing = spacing;
        this.vertical = vertical;
        this.content = content;
        this.contentSource = contentSource;
        this.packedOffset = packedOffset;
        this.lineCount = lineCount;
        this.lines = lines;
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
        this.lineSpacing = lineSpacing;
        this.layoutInfo = layoutInfo;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    @Override
    public final Map getHeaders() {
        return this.measurable.getHeaders();
    }

    @Override
    public final void release() {
        this.measurable.release();
    }

    @Override
    public final SuspendAction getSource() {
        return this.measurable.getSource();
    }

    @Override
    public final int getWidth() {
        return this.measurable.getWidth();
    }

    @Override
    public final LinkAction getFirstBaseline() {
        return this.measurable.getFirstBaseline();
    }

    @Override
    public final LinkAction getLastBaseline() {
        return this.measurable.getLastBaseline();
    }

    @Override
    public final int getHeight() {
        return this.measurable.getHeight();
    }

    /**
     * Moves the content by delta and lowers startIndex by the same amount. Example: startIndex 5
     * with delta 2 gives 3, accepted only if 3 is below the chunk size; delta 6 would give -1 and
     * return null.
     */
    public final MeasuredPage withScrollOffset(final int delta, final boolean animate) {
        if (!this.vertical && !this.lines.isEmpty() && this.chunk != null) {
            final int chunkSize = this.chunk.sizeWithSpacing();
            final int newStart = this.startIndex - delta;
            if (newStart >= 0 && newStart < chunkSize) {
                final LayoutItem layoutItem = (LayoutItem)IterableUtils.first(this.lines);
                final LayoutItem layoutItem2 = (LayoutItem)IterableUtils.last(this.lines);
                // A fixed item at either end means the page is not shifted.
                if (!layoutItem.fixed && !layoutItem2.fixed) {
                    final int offset = layoutItem.offset;
                    final int lineEnd = this.lineEnd;
                    final int lineStart = this.lineStart;
                    // The block leads to null unless both ends keep more slack than the size of
                    // delta. For a negative delta, the slack is the room between lineStart or
                    // lineEnd and the items' far edges. For a positive delta, it is the room
                    // between lineStart or lineEnd and the items' offsets.
                    scrollable: {
                        if (delta < 0) {
                            if (Math.min(layoutItem.sizeWithSpacing() + offset - lineStart, layoutItem2.sizeWithSpacing() + layoutItem2.offset - lineEnd) > -delta) {
                                break scrollable;
                            }
                        }
                        else if (Math.min(lineStart - offset, lineEnd - layoutItem2.offset) > delta) {
                            break scrollable;
                        }
                        return null;
                    }
                    for (int size = this.lines.size(), i = 0; i < size; ++i) {
                        final LayoutItem item = (LayoutItem)this.lines.get(i);
                        final int[] offsets = item.placementOffsets;
                        if (!item.fixed) {
                            // Items are changed in place, so the shifted offsets are visible
                            // through this page too, not only through the returned copy.
                            item.offset += delta;
                            // only the odd entries are shifted
                            for (int length = offsets.length, j = 0; j < length; ++j) {
                                if ((j & 0x1) != 0x0) {
                                    offsets[j] += delta;
                                }
                            }
                            // When animate is set, the item's animation stored under its key is
                            // processed once per placeable.
                            if (animate) {
                                for (int placeableCount = item.placeables.size(), k = 0; k < placeableCount; ++k) {
                                    final ItemAnimator animator = item.animator;
                                    final Object key = item.key;
                                    AnimationSupport.process(((AnimationMap)animator.animations).get(key));
                                }
                            }
                        }
                    }
                    // reversed stays true once set, and any positive delta also sets it.
                    return new MeasuredPage(this.chunk, newStart, this.reversed || delta > 0, (float)delta, this.measurable, this.spacing, this.vertical, this.content, this.contentSource, this.packedOffset, this.lineCount, this.lines, this.lineStart, this.lineEnd, this.lineSpacing, this.layoutInfo, this.firstIndex, this.lastIndex);
                }
            }
        }
        return null;
    }

    public final long packedSize() {
        // Height goes in the high 32 bits and width in the low 32 bits; the mask keeps a negative
        // width from filling the high half. Example: height 10 and width 20 give 42949672980.
        return (long)this.measurable.getHeight() << 32 | ((long)this.measurable.getWidth() & 0xFFFFFFFFL);
    }
}
