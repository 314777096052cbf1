/*
 * Wraps a WindowInsetsCompat and answers queries with fixed defaults: Insets.NONE, empty rect
 * lists, a null cutout, visible, not consumed and not round. Every setter and view callback does
 * nothing, and getRootWindowInsets, getInsetsHolder and getConsumedInsets hand back the wrapped
 * platformInsets. A single CONSUMED_INSETS value is built once, when the class is initialized,
 * with the builder that matches the running SDK level, and inset returns it. Equality and hashing
 * go through the query methods, not the wrapped object.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class WindowInsetsImpl {
    public static final WindowInsetsCompat CONSUMED_INSETS;
    public final WindowInsetsCompat platformInsets;

    static {
        // The checks run from the highest level down, so the first threshold met wins. On SDK 33,
        // for example, 36, 35 and 34 fail and InsetsBuilderApi31 is used; anything below 29 gets
        // the plain InsetsBuilder.
        int sdk = Build.VERSION.SDK_INT;
        // Builds an empty instance with the builder for this SDK level and strips it down
        CONSUMED_INSETS = (sdk >= 36 ? new InsetsBuilderApi36()
                : sdk >= 35 ? new InsetsBuilderApi35()
                : sdk >= 34 ? new InsetsBuilderApi34()
                : sdk >= 31 ? new InsetsBuilderApi31()
                : sdk >= 30 ? new InsetsBuilderApi30()
                : sdk >= 29 ? new InsetsBuilderApi29() : new InsetsBuilder()).build().impl
                .getRootWindowInsets().impl.getInsetsHolder().impl.getConsumedInsets();
    }

    public WindowInsetsImpl(WindowInsetsCompat platformInsets) {
        this.platformInsets = platformInsets;
    }

    /**
     * This getter, getStableInsets and getMandatorySystemGestureInsets all delegate to
     * getBaseInsets, so a subclass that overrides only getBaseInsets changes all three.
     */
    public Insets getSystemWindowInsets() {
        return getBaseInsets();
    }

    public Insets getStableInsets() {
        return getBaseInsets();
    }

    public Insets getMandatorySystemGestureInsets() {
        return getBaseInsets();
    }

    public Insets getBaseInsets() {
        return Insets.NONE;
    }

    public Insets getSystemGestureInsets() {
        return Insets.NONE;
    }

    /**
     * The four amounts are ignored, and the result is always the shared CONSUMED_INSETS.
     */
    public WindowInsetsCompat inset(int left, int top, int right, int bottom) {
        return CONSUMED_INSETS;
    }

    public boolean isVisible(int type) {
        return true;
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public void setRootWindowInsets(WindowInsetsCompat rootWindowInsets) {
    }

    public WindowInsetsCompat getRootWindowInsets() {
        return this.platformInsets;
    }

    public void setDisplayCutout(CutoutState displayCutout) {
    }

    public CutoutHolder getDisplayCutout() {
        return null;
    }

    public void setInsets(Insets[] insets) {
    }

    public void onViewAttached(View view) {
    }

    public void onViewDetached(View view) {
    }

    public void resetInsets() {
    }

    public Insets getInsets(int typeMask) {
        return Insets.NONE;
    }

    public Insets getInsetsIgnoringVisibility(int typeMask) {
        // A mask with bit value 8 set goes to Preconditions.fail with the IME message, and null is
        // returned only if that call comes back. Any other mask, such as 1 or 7, yields
        // Insets.NONE.
        if ((typeMask & 8) == 0) {
            return Insets.NONE;
        }
        Preconditions.fail("Unable to query the maximum insets for IME");
        return null;
    }

    public WindowInsetsCompat getInsetsHolder() {
        return this.platformInsets;
    }

    public void setTypeMask(int typeMask) {
    }

    public void setStableInsetsValue(Insets stableInsets) {
    }

    public WindowInsetsCompat getConsumedInsets() {
        return this.platformInsets;
    }

    public void setBoundingRects(Rect[][] rects) {
    }

    public void setSystemGestureRects(Rect[][] rects) {
    }

    public List<Rect> getBoundingRects(int type) {
        return Collections.EMPTY_LIST;
    }

    public List<Rect> getSystemGestureExclusionRects(int type) {
        return Collections.EMPTY_LIST;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowInsetsImpl)) {
            return false;
        }
        WindowInsetsImpl that = (WindowInsetsImpl) o;
        // The wrapped platformInsets plays no part, so two instances wrapping different objects
        // are equal when these five derived values match.
        return isRound() == that.isRound() && isConsumed() == that.isConsumed() && Objects.equals(getBaseInsets(), that.getBaseInsets()) && Objects.equals(getSystemGestureInsets(), that.getSystemGestureInsets()) && Objects.equals(getDisplayCutout(), that.getDisplayCutout());
    }

    @Override
    public int hashCode() {
        // Hashes the same five values that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hash(Boolean.valueOf(isRound()), Boolean.valueOf(isConsumed()), getBaseInsets(), getSystemGestureInsets(), getDisplayCutout());
    }
}
