/*
 * Pairs a bounds source with a pending continuation. toString renders the current bounds and the
 * continuation, and adds a bracketed label when the continuation's context holds a
 * RefreshContextElement.
 */
package unnamed;

public final class Request {

    public final BoundsSource bounds;

    public final PendingContinuation continuation;

    public Request(BoundsSource bounds, PendingContinuation continuation) {
        this.bounds = bounds;
        this.continuation = continuation;
    }

    public final String toString() {
        PendingContinuation cont = this.continuation;
        String str = null;
        if ((RefreshContextElement) cont.context.get(RefreshContextElement.KEY) != null) {
            str = "Room Invalidation Tracker Refresh";
        }
        int hash = hashCode();
        NumberFormats.checkRadix(16);
        // The id is the inherited identity hashCode written in base 16, so 255 becomes "ff" and
        // the string starts "Request@ff(currentBounds()=". A negative hash keeps its minus sign.
        String hex = Integer.toString(hash, 16);
        hex.getClass();
        String label = str != null ? StringFormat.concat("[", str, "](") : "(";
        StringBuilder builder = new StringBuilder("Request@");
        builder.append(hex).append(label).append("currentBounds()=");
        // The bounds are queried again on every toString call, so the text shows their value at
        // that moment.
        builder.append(this.bounds.currentBounds());
        builder.append(", continuation=");
        builder.append(cont);
        builder.append(")");
        return builder.toString();
    }
}
