/*
 * Builds a matrix that maps a view's local coordinates into its window's coordinates, then passes
 * it with the array to MatrixConversions.copyValues. The Matrix and the int array are reused as
 * scratch space.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

public final class ViewGeometry {
    public static final ViewGeometry instance = new ViewGeometry();

    public final void computeGlobalMatrix(View view, float[] values, Matrix matrix, int[] location) {
        matrix.reset();
        view.transformMatrixToGlobal(matrix);
        // walk up to the root view
        ViewParent viewParent = view.getParent();
        while (viewParent instanceof View) {
            view = (View) viewParent;
            viewParent = view.getParent();
        }
        view.getLocationOnScreen(location);
        int screenX = location[0];
        int screenY = location[1];
        view.getLocationInWindow(location);
        // This shift turns screen coordinates into window coordinates: a root at screen (0, 100)
        // and window (0, 0) gives a translation of (0, -100).
        matrix.postTranslate(location[0] - screenX, location[1] - screenY);
        MatrixConversions.copyValues(matrix, values);
    }
}
