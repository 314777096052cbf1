/*
 * Shared animation defaults built at class load: a converter pair, a spec wrapping a packed value,
 * and a NaN pair held as UNSET_SIZE.
 */
package unnamed;

public abstract class AnimationDefaults {

    public static final PackedSpec DEFAULT_DECAY;

    public static final ConverterPair DEFAULT_SPRING;
    /**
     * Packs the raw bits of 0.01f into both the high and the low 32 bits. The low half is masked
     * so that a negative int bit pattern could not sign-extend into the high half.
     */
    public static final long DEFAULT_PACKED_SIZE = (Float.floatToRawIntBits(0.01f) & 0xffffffffL) | (((long) Float.floatToRawIntBits(0.01f)) << 32);

    public static final FloatPair UNSET_SIZE = new FloatPair(Float.NaN, Float.NaN);

    static {
        ConvertFunction first = new ConvertFunction((byte) 5);
        ConvertFunction second = new ConvertFunction((byte) 6);
        DEFAULT_SPRING = new ConverterPair(first, second);
        DEFAULT_DECAY = new PackedSpec(new PackedValue(DEFAULT_PACKED_SIZE));
    }
}
