/*
 * A StopListener whose onStop callback has an empty body.
 */
package unnamed;

public final class EmptyListener implements StopListener {
    @Override
    public final void onStop() {
    }
}
