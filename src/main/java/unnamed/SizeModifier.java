/*
 * Describes a size constraint as a value object holding width, height, the two minimums and an
 * enforceIncoming flag. create copies these fields into a fresh SizeNode and update copies them
 * onto an existing one, so both methods must list the same fields. equals and hashCode cover all
 * five fields.
 */
package unnamed;

final class SizeModifier extends NodeElement {

    public final float width;

    public final float height;

    public final float minWidth;

    public final float minHeight;

    public final boolean enforceIncoming;

    // Each set bit of mask replaces the matching float argument with NaN
    public SizeModifier(float width, float height, float minWidth, float minHeight, int mask) {
        // The mask bits are 1 for width, 2 for height, 4 for minWidth and 8 for minHeight, and
        // enforceIncoming is always true. Example: mask 10 turns (NaN, 0, 760, 0) into (NaN, NaN,
        // 760, NaN).
        this((mask & 1) != 0 ? Float.NaN : width,
                (mask & 2) != 0 ? Float.NaN : height,
                (mask & 4) != 0 ? Float.NaN : minWidth,
                (mask & 8) != 0 ? Float.NaN : minHeight, true);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SizeModifier)) {
            return false;
        }
        SizeModifier modifier = (SizeModifier) obj;
        // Floats are compared with Dimensions.equal rather than ==, since under == a NaN never
        // equals itself.
        return Dimensions.equal(width, modifier.width)
                && Dimensions.equal(height, modifier.height)
                && Dimensions.equal(minWidth, modifier.minWidth)
                && Dimensions.equal(minHeight, modifier.minHeight)
                && enforceIncoming == modifier.enforceIncoming;
    }

    @Override
    public final ModifierNode create() {
        SizeNode sizenode = new SizeNode();
        sizenode.width = width;
        sizenode.height = height;
        sizenode.minWidth = minWidth;
        sizenode.minHeight = minHeight;
        sizenode.enforceIncoming = enforceIncoming;
        return sizenode;
    }

    @Override
    public final void update(ModifierNode modifiernode) {
        // Only a SizeNode is accepted; any other node type fails at this cast.
        SizeNode sizenode = (SizeNode) modifiernode;
        sizenode.width = width;
        sizenode.height = height;
        sizenode.minWidth = minWidth;
        sizenode.minHeight = minHeight;
        boolean flag = enforceIncoming;
        sizenode.enforceIncoming = flag;
    }

    @Override
    public final int hashCode() {
        // Float.hashCode maps every NaN to one value, so unset fields hash alike.
        int hash = Float.hashCode(width) * 31;
        hash = StringFormat.combine(height, hash, 31);
        hash = StringFormat.combine(minWidth, hash, 31);
        hash = StringFormat.combine(minHeight, hash, 31);
        return Boolean.hashCode(enforceIncoming) + hash;
    }

    public SizeModifier(float width, float height, float minWidth, float minHeight, boolean enforceIncoming) {
        this.width = width;
        this.height = height;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.enforceIncoming = enforceIncoming;
    }
}
