/*
 * Sets up the single screen and handles the "change now" shortcut. On create it picks an
 * edge-to-edge implementation for the running SDK level and caches it in a shared static. It
 * builds a runnable that applies the status and navigation bar styles, makes sure the decor view
 * holds one hidden helper view tagged with an implementation, then applies the styles and the
 * cutout mode. Fresh launches and each new intent go through handleIntent, which acts only on the
 * change-now action. Compose content is then installed either into an existing host view or into a
 * new one registered with this activity as its view-tree owners.
 */
package com.evtavio.wallpaperswitcher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import unnamed.BarStyle;
import unnamed.ComposeHostView;
import unnamed.ContentComposable;
import unnamed.ContentLambda;
import unnamed.DarkModeDetector;
import unnamed.EdgeToEdgeDefaults;
import unnamed.EdgeToEdgeImpl;
import unnamed.EdgeToEdgeImplApi28;
import unnamed.EdgeToEdgeImplApi29;
import unnamed.EdgeToEdgeImplApi30;
import unnamed.EdgeToEdgeImplApi35;
import unnamed.EdgeToEdgeRunnable;
import unnamed.EdgeToEdgeView;
import unnamed.HostActivity;
import unnamed.LayoutDefaults;
import unnamed.NextRunCalculator;
import unnamed.ObjectEquals;
import unnamed.SavedStateOwners;
import unnamed.ViewTreeLifecycleOwners;
import unnamed.WorkMode;

/**
 * The single activity hosting the Compose UI, plus the entry point for the "change now" app
 * shortcut. Edge-to-edge is enabled programmatically.
 */
public final class MainActivity extends HostActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge: transparent status bar, default scrims behind the navigation bar.
        BarStyle statusBarStyle = new BarStyle(0, 0, new DarkModeDetector((byte) 15));
        BarStyle navigationBarStyle = new BarStyle(EdgeToEdgeDefaults.defaultLightScrim, EdgeToEdgeDefaults.defaultDarkScrim, new DarkModeDetector((byte) 15));
        View decorView = getWindow().getDecorView();
        // The implementation is cached in a static field, so the SDK selection below runs only
        // while that field is null, in practice on the first onCreate of the process; later
        // activities reuse the same instance.
        EdgeToEdgeImpl impl = EdgeToEdgeDefaults.impl;
        if (impl == null) {
            int sdk = Build.VERSION.SDK_INT;
            // Levels are tested from highest to lowest so the newest matching class wins. For
            // example, SDK 33 fails the 35 test and passes the 30 test, so it gets
            // EdgeToEdgeImplApi30.
            if (sdk >= 35) {
                impl = new EdgeToEdgeImplApi35();
            } else if (sdk >= 30) {
                impl = new EdgeToEdgeImplApi30();
            } else if (sdk >= 29) {
                impl = new EdgeToEdgeImplApi29();
            } else if (sdk >= 28) {
                impl = new EdgeToEdgeImplApi28();
            } else {
                impl = new EdgeToEdgeImpl();
            }
            EdgeToEdgeDefaults.impl = impl;
        }
        // The runnable captures the implementation, both bar styles, this activity and the decor
        // view; it is both run directly below and handed to the helper view.
        EdgeToEdgeRunnable applyBarStyles = new EdgeToEdgeRunnable(impl, statusBarStyle, navigationBarStyle, this, decorView);

        // The hidden helper view is added only once, tagged with the implementation.
        ViewGroup decorGroup = (ViewGroup) decorView;
        boolean helperPresent = false;
        // Any decor child whose tag is an EdgeToEdgeImpl counts as the helper, whichever instance
        // it carries, so a second helper is never added to the same decor view.
        for (int i = 0; i < decorGroup.getChildCount(); i++) {
            View child = decorGroup.getChildAt(i);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof EdgeToEdgeImpl) {
                helperPresent = true;
                break;
            }
        }
        if (!helperPresent) {
            Context context = decorGroup.getContext();
            View helper = new EdgeToEdgeView(applyBarStyles, context);
            helper.setTag(impl);
            // GONE plus setWillNotDraw means the helper takes no layout space and draws nothing;
            // it only carries the runnable.
            helper.setVisibility(View.GONE);
            helper.setWillNotDraw(true);
            decorGroup.addView(helper);
        }
        // Styles are applied right away on every create, whether or not the helper already
        // existed.
        applyBarStyles.run();
        Window window = getWindow();
        impl.adjustLayoutInDisplayCutoutMode(window);

        // savedInstanceState is null only on a fresh creation, so a recreated activity does not
        // replay the launching intent and the shortcut is not triggered twice.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        ContentComposable content = new ContentComposable(1618777696, true, new ContentLambda(this, (byte) 17));
        // Only the first child of the content frame is checked. If it is already a
        // ComposeHostView, its content is replaced and the method returns early, skipping the
        // owner tags and setContentView because the view is already attached.
        View existing = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeHostView composeView = existing instanceof ComposeHostView ? (ComposeHostView) existing : null;
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            return;
        }
        composeView = new ComposeHostView(this);
        composeView.setParentCompositionContext(null);
        composeView.setContent(content);

        // Let the view tree find this activity as its lifecycle, ViewModel store and saved-state owner.
        View decor = getWindow().getDecorView();
        // Each owner tag is set only when a lookup from the decor view finds none, so an existing
        // owner is never overwritten.
        if (ViewTreeLifecycleOwners.find(decor) == null) {
            decor.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (NextRunCalculator.findViewModelStoreOwner(decor) == null) {
            decor.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (SavedStateOwners.find(decor) == null) {
            decor.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        // setContentView comes last, after the owner tags are in place on the decor view.
        setContentView(composeView, LayoutDefaults.defaultLayoutParams);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the
        // launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Handles the "change now" shortcut: requests an immediate change, then closes the task.
     */
    public final void handleIntent(Intent intent) {
        // A null intent or a null action compares null with the action string, which is unequal,
        // so the method returns without acting.
        if (!ObjectEquals.areEqual(intent != null ? intent.getAction() : null, "com.example.wallpaperswitcher.action.CHANGE_NOW")) {
            return;
        }

        Log.i("WallpaperSwitcher", "raccourci « Changer maintenant » : application demandée");
        NextRunCalculator.requestRun(this, WorkMode.NEXT);
        Toast.makeText(this, this.getString(R.string.shortcut_change_requested), Toast.LENGTH_SHORT).show();
        // finishAndRemoveTask closes the activity and also removes its task from recents, so the
        // shortcut leaves no screen behind.
        finishAndRemoveTask();
    }
}
