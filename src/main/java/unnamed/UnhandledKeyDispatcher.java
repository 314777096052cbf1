/*
 * Searches a view hierarchy depth first for a view that should take an unhandled key event. It
 * descends only through views recorded in the weak pendingViews map, and it checks each view's
 * listener list, which is stored under a view tag.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.evtavio.wallpaperswitcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UnhandledKeyDispatcher {
    public static final ArrayList registry = new ArrayList();
    public WeakHashMap pendingViews;
    public SparseArray viewTags;
    public WeakReference owner;

    public final View findUnhandledTarget(View view) {
        WeakHashMap map = this.pendingViews;
        // A null map or an unrecorded view ends that branch with null, so unmarked subtrees are
        // never searched.
        if (map != null && map.containsKey(view)) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // Children are tried from the last index down, so the child drawn on top is
                // checked first and its hit wins.
                for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                    View childAt = viewGroup.getChildAt(childCount);
                    View findUnhandledTarget = findUnhandledTarget(childAt);
                    if (findUnhandledTarget != null) {
                        return findUnhandledTarget;
                    }
                }
            }
            ArrayList arrayList = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
            if (arrayList != null) {
                int last = arrayList.size() - 1;
                if (last >= 0) {
                    arrayList.get(last).getClass();
                    Failures.fail();
                }
            }
        }
        return null;
    }
}
