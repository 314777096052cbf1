/*
 * Supplies a focus value chosen by mode. Mode 0 returns the host's requester; any other mode
 * returns the focus bounds of the host's focus target, or null when they cannot be determined.
 */
package unnamed;

public final class FocusRequesterProvider implements ClickAction {

    public final byte mode;

    public final FocusHost host;

    public FocusRequesterProvider(FocusHost host, byte mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final Object provide() {
        switch (this.mode) {
            case 0:
                return this.host.requester;
            default:
                FocusableNode focusTarget = this.host.focusTarget;
                FocusBounds bounds = null;
                // The result stays null when the node is not attached or the status reports no
                // focus. A focused target gives its own bounds. Otherwise the owner's focus
                // coordinator supplies its active target, whose bounds are measured against this
                // target's coordinates, and the result is null if there is no active target.
                if (((NodeBase) focusTarget).node.attached) {
                    FocusStatus status = focusTarget.focusStatus();
                    if (status.hasFocus()) {
                        if (status.isFocused()) {
                            bounds = focusTarget.focusBounds(null);
                        } else {
                            OwnerView owner = (OwnerView) NodeUtils.requireOwner(focusTarget);
                            FocusableNode active = ((FocusCoordinator) owner.getFocusOwner()).activeTarget();
                            if (active != null) {
                                bounds = active.focusBounds(NodeUtils.coordinatesOf(focusTarget));
                            }
                        }
                    }
                }
                return bounds;
        }
    }
}
