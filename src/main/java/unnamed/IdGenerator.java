/*
 * Holds a shared static atomic counter starting at 0, and appends a TransformElement built from an
 * action to a modifier.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdGenerator {
   public static final AtomicInteger idCounter = new AtomicInteger(0);

   public static Modifier applyTransform(Modifier modifier, LinkAction action) {
      return modifier.then(new TransformElement(action, false));
   }
}
