/*
 * Funnels submitted tasks through a queue so they are handed to the delegate executor one at a
 * time. execute enqueues a task under the lock and schedules only when no task is active.
 * scheduleNext polls the next task into active and passes it to the delegate.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
   public static final String TAG = WorkLog.tagWithPrefix("SerialExecutorImpl");
   public final Executor delegate;
   public final ArrayDeque tasks;
   public Runnable active;
   public final Object lock;

   public SerialExecutor(Executor delegate) {
      this.delegate = delegate;
      this.tasks = new ArrayDeque<>();
      this.lock = new Object();
   }

   @Override
   public final void execute(Runnable command) {
      synchronized(this.lock) {
         this.tasks.add(new SerialTask(this, command, (byte)4, false));
         if(this.active == null) {
            this.scheduleNext();
         }
      }
   }

   public final void scheduleNext() {
      Runnable next = (Runnable)this.tasks.poll();
      this.active = next;
      if(next != null) {
         try {
            this.delegate.execute(next);
         } catch (Throwable e) {
            WorkLog.get().error(TAG, "Delegate executor failed to execute", e);
            // Clearing active lets a later execute call schedule again after the delegate rejects
            // a task; the error is rethrown to the caller.
            this.active = null;
            throw e;
         }
      }

   }
}
