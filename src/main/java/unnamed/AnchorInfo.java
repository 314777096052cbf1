/*
 * Immutable anchor record of a direction, an integer offset and a long selectable id, with value
 * equality over all three.
 */
package unnamed;

public final class AnchorInfo {

    public final AnchorDirection direction;
    public final int offset;
    public final long selectableId;

    public AnchorInfo(AnchorDirection direction, int offset, long selectableId) {
        this.direction = direction;
        this.offset = offset;
        this.selectableId = selectableId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnchorInfo)) {
            return false;
        }
        AnchorInfo anchorInfo = (AnchorInfo) obj;
        // direction is compared by reference; offset and selectableId are compared by value.
        return this.direction == anchorInfo.direction && this.offset == anchorInfo.offset && this.selectableId == anchorInfo.selectableId;
    }

    public final int hashCode() {
        // Folds the direction's hash times 31 with the offset through StringFormat.combineInt,
        // then adds the id's Long hash, so equal records hash equally.
        return Long.hashCode(this.selectableId) + StringFormat.combineInt(this.offset, this.direction.hashCode() * 31, 31);
    }

    public final String toString() {
        return "AnchorInfo(direction=" + this.direction + ", offset=" + this.offset + ", selectableId=" + this.selectableId + ')';
    }
}
