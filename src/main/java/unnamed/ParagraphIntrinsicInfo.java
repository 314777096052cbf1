/*
 * Pairs an f7 with start and end indices and gives the triple value-style equality, hashing and a
 * readable text form.
 */
package unnamed;

public final class ParagraphIntrinsicInfo {
    public final f7 intrinsics;
    public final int startIndex;
    public final int endIndex;

    public ParagraphIntrinsicInfo(f7 intrinsics, int startIndex, int endIndex) {
        this.intrinsics = intrinsics;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public final boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParagraphIntrinsicInfo)) {
            return false;
        }
        ParagraphIntrinsicInfo paragraphIntrinsicInfo = (ParagraphIntrinsicInfo) other;
        // intrinsics is compared with ==, so two infos wrapping distinct but equal f7 objects are
        // unequal; both indices must also match.
        return this.intrinsics == paragraphIntrinsicInfo.intrinsics && this.startIndex == paragraphIntrinsicInfo.startIndex && this.endIndex == paragraphIntrinsicInfo.endIndex;
    }

    public final int hashCode() {
        // Mixes the intrinsics hash and startIndex through oa1.c, then adds the hash of endIndex.
        return Integer.hashCode(this.endIndex) + oa1.c(this.startIndex, this.intrinsics.hashCode() * 31, 31);
    }

    public final java.lang.String toString() {
        return "ParagraphIntrinsicInfo(intrinsics=" + this.intrinsics + ", startIndex=" + this.startIndex + ", endIndex=" + this.endIndex + ')';
    }
}
