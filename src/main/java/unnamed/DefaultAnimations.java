/*
 * Holds one shared default spec, built once at class load by wrapping a TaggedSpec in a
 * WrappedSpec.
 */
package unnamed;

public abstract class DefaultAnimations {

    public static final WrappedSpec defaultSpec;

    static {
        TaggedSpec animationSpec = new TaggedSpec(
                (byte) 2);
        defaultSpec = new WrappedSpec(
                animationSpec,
                (byte) 18);
    }
}
