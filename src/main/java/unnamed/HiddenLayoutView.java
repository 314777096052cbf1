/*
 * A view group that hosts one HostView child but reports a zero size and ignores layout passes, so
 * it takes up no space in its parent. It also tags itself to be hidden in the layout inspector.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.evtavio.wallpaperswitcher.R;

import java.util.ArrayList;

public final class HiddenLayoutView extends ViewGroup {

    public final byte mode;

    public final ArrayList children;
    public final ArrayList attachedViews;
    public final TaggedState animator;
    public int state;

    public HiddenLayoutView(Context context) {
        super(context);
        this.mode = (byte) 5;
        this.children = new ArrayList();
        this.attachedViews = new ArrayList();
        this.animator = new TaggedState((byte) 25);
        // Children are not clipped, so the hosted view can draw outside this group's zero-sized
        // bounds.
        this.setClipChildren(false);
        HostView composeView = new HostView(context);
        this.addView(composeView);
        this.children.add(composeView);
        this.attachedViews.add(composeView);
        this.state = 1;
        this.setTag(R.id.hide_in_inspector_tag, Boolean.TRUE);
    }

    public final void onLayout(boolean bl, int n, int n2, int n3, int n4) {
    }

    public final void onMeasure(int n, int n2) {
        // Always reports 0 x 0, whatever measure specs the parent passes.
        this.setMeasuredDimension(0, 0);
    }

    /**
     * The empty body means layout requests raised by this view or its children are not passed on
     * to the parent.
     */
    public final void requestLayout() {
    }
}
