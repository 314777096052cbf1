/*
 * Continuation frame that stores the value it is resumed with, sets the sign bit of label, and
 * calls invoker again with itself so the suspended code continues from this frame.
 */
package unnamed;

public final class ContinuationWrapper extends Continuation2 {
   public Object result;
   public int label;
   public final SuspendInvoker invoker;

   public ContinuationWrapper(SuspendInvoker invoker, Continuation2 completion) {
      super(completion);
      this.invoker = invoker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      Object outcome = this.invoker.invoke(this);
      return outcome;
   }
}
