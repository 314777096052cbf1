/*
 * Contract for a cancellable unit of work. It can be cancelled with a cause, take child tasks, be
 * awaited, register completion and cancellation callbacks, and report its cancelled and completed
 * state.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends ContextElement {

    void cancel(CancellationException cause);

    ChildLink attachChild(ChildTask child);

    Object await(Continuation2 continuation);

    CancellationException getCancellationException();

    Registration invokeOnCompletion(boolean onCancelling, boolean immediately, CompletionCallback callback);

    Registration invokeOnCancel(LinkAction handler);

    boolean isCancelled();

    boolean isComplete();

    boolean start();
}
