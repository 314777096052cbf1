/*
 * Describes a modifier node by its LinkTarget alone. create builds a LinkNode holding the target,
 * and update points an existing node at the current target.
 */
package unnamed;

public final class NodeElement extends ModifierNodeElement {
    public final LinkTarget target;

    public NodeElement(LinkTarget linkTarget) {
        this.target = linkTarget;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing targets by identity keeps equals consistent with hashCode, since the same
        // target object always yields the same hash.
        return (obj instanceof NodeElement) && this.target == ((NodeElement) obj).target;
    }

    @Override
    public final ModifierNode create() {
        LinkNode linkNode = new LinkNode();
        linkNode.target = this.target;
        return linkNode;
    }

    @Override
    public final void update(ModifierNode modifierNode) {
        LinkNode linkNode = (LinkNode) modifierNode;
        linkNode.target = this.target;
        // eb0.B runs after the reassignment, so it sees the new target.
        eb0.B(linkNode);
    }

    @Override
    public final int hashCode() {
        return this.target.hashCode();
    }
}
