/*
 * Reacts to focus changes for a sync target. When the reported focus differs from the stored one,
 * it records the new state and starts or stops syncing depending on focus and autoSync. On gaining
 * focus it launches a task for the target's current event; on losing focus it cancels the held
 * job. A status with unchanged focus leaves everything untouched.
 */
package unnamed;

public final class StateSyncAction implements LinkAction {

    public final FocusSyncTarget target;

    public final boolean autoSync;

    public final SyncSettings settings;

    public final CacheKey cacheKey;

    public final Scheduler scheduler;

    public final SyncClock clock;

    public final SyncJob job;

    public final ScopeProvider scopeOwner;

    public final SyncScope scope;

    public StateSyncAction(FocusSyncTarget target, boolean autoSync, SyncSettings settings, CacheKey cacheKey, Scheduler scheduler, SyncClock clock, SyncJob job, ScopeProvider scopeOwner, SyncScope scope) {
        this.target = target;
        this.autoSync = autoSync;
        this.settings = settings;
        this.cacheKey = cacheKey;
        this.scheduler = scheduler;
        this.clock = clock;
        this.job = job;
        this.scopeOwner = scopeOwner;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object obj) {
        FocusStatus status = (FocusStatus) obj;
        FocusSyncTarget syncTarget = this.target;
        // Because of this guard, repeated identical statuses do not restart sync or launch extra
        // tasks.
        if (syncTarget.isFocused() != status.isFocused()) {
            boolean focused = status.isFocused();
            syncTarget.focusedState.setValue(Boolean.valueOf(focused));
            // Reads the target's focus after the update above. Sync starts only when the target is
            // focused and autoSync is on; in every other case it is stopped.
            if (!syncTarget.isFocused() || !this.autoSync) {
                ObjectEquals.stopSync(syncTarget);
            } else {
                ObjectEquals.startSync(this.settings, syncTarget, this.cacheKey, this.scheduler, this.clock);
            }
            if (status.isFocused()) {
                SyncEvent event = syncTarget.currentEvent();
                if (event != null) {
                    // No task is launched when the target has no current event.
                    SyncTask action = new SyncTask(this.scope, this.cacheKey, syncTarget, event, this.clock, null, (byte) 2);
                    ObjectEquals.launch(this.scopeOwner, null, null, action, 3);
                }
            }
            if (!status.isFocused()) {
                this.job.cancel(null);
            }
        }
        return ce2.a;
    }
}
