/*
 * Stores a page's content, enabled flag, elevation and handler, plus a mutable job handle.
 * Attaching and detaching each post a new PageRunnable, built from this host with byte 0, to
 * NextRunCalculator.
 */
package unnamed;

public final class PageHost extends BasePage implements Attachable, Detachable {

    public final boolean enabled;
    public final float elevation;
    public final PageHandler handler;
    public final PageContent content;
    public JobHandle job;

    public PageHost(PageContent pagecontent, boolean enabled, float elevation, PageHandler pagehandlerRef) {
        this.enabled = enabled;
        content = pagecontent;
        this.elevation = elevation;
        handler = pagehandlerRef;
    }

    @Override
    public final void onAttach() {
        NextRunCalculator.post(this,
        new PageRunnable(this, (byte) 0));
    }

    @Override
    public final void onDetach() {
        NextRunCalculator.post(this,
        new PageRunnable(this, (byte) 0));
    }
}
