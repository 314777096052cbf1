/*
 * Plays one of two roles depending on which method is called. poll advances an Animator by a
 * TimeWindow and reports whether it has finished. attachCompleter submits work to an Executor and
 * links the completer's cancellation to an AtomicBoolean flag. poll casts target to Animator and
 * attachCompleter casts it to Executor, so one instance serves only one role.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ForegroundTask implements FutureResolver, StepCondition {
   public final byte kind;
   public final Object target;
   public final Object argument;

   public ForegroundTask(Object target, Object argument, byte kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public boolean poll() {
      Animator animator = (Animator)this.target;
      TimeWindow span = (TimeWindow)this.argument;
      boolean finished = animator.finished;
      // Once finished is set, further polls return true without ticking; finished becomes true
      // when step returns false.
      if(!finished) {
         animator.tick();
         long elapsed = TimeWindow.advance(animator.frameTime, span.elapsed);
         span.elapsed = elapsed;
         animator.finished = finished = !animator.step(animator.goal, elapsed + span.offset);
      }

      return finished;
   }

   @Override
   public Object attachCompleter(Completer completer) {
      byte kind = this.kind;
      DirectExecutor direct = DirectExecutor.INSTANCE;
      Object argument = this.argument;
      Executor executor = (Executor)this.target;
      Object result;
      // kind 0 runs a ForegroundRequest and every other kind runs a ClickAction, both with the
      // same cancellation wiring.
      switch(kind) {
         case 0: {
            ForegroundRequest request = (ForegroundRequest)argument;
            AtomicBoolean cancelled = new AtomicBoolean(false);
            CancelFlagListener listener = new CancelFlagListener(cancelled, (byte)0);
            ListenableResult cancellation = completer.cancellation;
            // With no cancellation source the flag stays false; otherwise the listener is
            // registered on DirectExecutor.
            if(cancellation != null) {
               cancellation.addListener(listener, direct);
            }

            executor.execute(new ExecutorTask(cancelled, completer, request, (byte)3));
            result = "setForegroundAsync";
            break;
         }
         default: {
            ClickAction action = (ClickAction)argument;
            AtomicBoolean cancelled = new AtomicBoolean(false);
            CancelFlagListener listener = new CancelFlagListener(cancelled, (byte)1);
            ListenableResult cancellation = completer.cancellation;
            if(cancellation != null) {
               cancellation.addListener(listener, direct);
            }

            executor.execute(new ExecutorTask(cancelled, completer, action, (byte)6));
            result = Unit.INSTANCE;
         }
      }

      return result;
   }
}
