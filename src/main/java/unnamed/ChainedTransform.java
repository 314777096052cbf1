/*
 * Transform that sends apply to the LinkAction and transformWith to the SuspendAction; neither
 * call involves the other delegate.
 */
package unnamed;

public final class ChainedTransform implements Transform {

    public final SuspendAction first;
    public final LinkAction second;

    public ChainedTransform(SuspendAction first, LinkAction second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object apply(Object obj) {
        return this.second.invoke(obj);
    }

    @Override
    public final Object transformWith(TransformContext context, Object obj) {
        return this.first.transformWith(context, obj);
    }
}
