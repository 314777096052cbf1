/*
 * Resumption state for WallpaperWorker.doWork: it stores the resumed result, marks label's sign
 * bit, then re-enters doWork with itself so work continues from saved step.
 */
package unnamed;

import com.evtavio.wallpaperswitcher.work.WallpaperWorker;

public final class WallpaperWorkerContinuation extends Continuation2 {
    public Object result;
    public int label;
    public WorkerStep nextStep;
    public final WallpaperWorker worker;

    public WallpaperWorkerContinuation(WallpaperWorker wallpaperWorker, Continuation2 continuation2) {
        super(continuation2);
        this.worker = wallpaperWorker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
