/*
 * Holds the suspended state of PrefetchWorker.runPrefetch. Its fields keep the URLs, cache entry,
 * response, collections, counters and offsets that the run needs while it waits, and invokeSuspend
 * re-enters runPrefetch with this object when the wait ends.
 */
package unnamed;

import com.evtavio.wallpaperswitcher.work.PrefetchWorker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PrefetchContinuation extends Continuation2 {
    public String currentUrl;
    public String currentKey;
    public DiskCache cacheEntry;
    public ServerClient responseBody;
    public Map headers;
    public Map resultsByUrl;
    public SwitcherRuntime currentStep;
    public RotationSettings pendingRequest;
    public Set seenUrls;
    public Collection remaining;
    public Collection skipped;
    public Collection failures;
    public ArrayList downloadedFiles;
    public List pendingUrls;
    public Iterator iterator;
    public int failureCount;
    public int successCount;
    public long endOffset;
    public long startOffset;
    public int attempt;
    public Object result;
    public int suspendState;
    public final PrefetchWorker worker;

    public PrefetchContinuation(PrefetchWorker prefetchWorker, Continuation2 continuation) {
        super(continuation);
        this.worker = prefetchWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Storing the result and setting the top bit of suspendState lets runPrefetch tell a
        // resumption from a first call, which is why its other two arguments are null here.
        this.suspendState |= Integer.MIN_VALUE;
        return this.worker.runPrefetch(null, null, this);
    }
}
