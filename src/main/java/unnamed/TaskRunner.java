/*
 * Exposes a data flow and runs a suspend action against a given continuation frame.
 */
package unnamed;

public interface TaskRunner {
   DataFlow getData();

   Object run(SuspendAction action, Continuation2 frame);
}
