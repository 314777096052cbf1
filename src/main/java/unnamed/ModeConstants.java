/*
 * Holds defaultMode, set to 0 in the static initializer, which also calls
 * ConstraintFactory.create.
 */
package unnamed;

public abstract class ModeConstants {
   public static final int defaultMode;

   static {
      defaultMode = 0;
      ConstraintFactory.create(0, 0, 0, 0, 5);
   }
}
