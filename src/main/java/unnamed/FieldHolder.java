/*
 * Immutable wrapper around one FieldSource reference, set once at construction.
 */
package unnamed;

public final class FieldHolder {

    public final FieldSource source;

    public FieldHolder(FieldSource source) {
        this.source = source;
    }
}
