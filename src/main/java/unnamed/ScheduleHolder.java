/*
 * Holds a started flag, the current entry, and one TaskList that both queue and sharedQueue point
 * to.
 */
package unnamed;

public final class ScheduleHolder {
   public final TaskList sharedQueue;
   public final TaskList queue;
   public boolean started;
   public ScheduleEntry current;

   public ScheduleHolder() {
      TaskList created = new TaskList((byte)21);
      this.queue = created;
      this.sharedQueue = created;
   }
}
