/*
 * Sets up the single screen and handles the "change now" shortcut. On create it enables
 * edge-to-edge through androidx's EdgeToEdge, which styles the status and navigation bars and the
 * cutout mode for the running SDK level. Fresh launches and each new intent go through
 * handleIntent, which acts only on the
 * change-now action. Compose content is then installed either into an existing host view or into a
 * new one registered with this activity as its view-tree owners.
 */
package com.evtavio.wallpaperswitcher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import com.evtavio.wallpaperswitcher.ui.AppRootKt;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import unnamed.ChangeRequests;
import unnamed.WorkMode;

/**
 * The single activity hosting the Compose UI, plus the entry point for the "change now" app
 * shortcut. Edge-to-edge is enabled programmatically.
 */
public final class MainActivity extends ComponentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge: transparent status bar, default scrims behind the navigation bar.
        EdgeToEdge.enable(this);

        // savedInstanceState is null only on a fresh creation, so a recreated activity does not
        // replay the launching intent and the shortcut is not triggered twice.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        Function2<Composer, Integer, Unit> content = AppRootKt.rootContent(this);
        // Only the first child of the content frame is checked. If it is already a
        // ComposeView, its content is replaced and the method returns early, skipping the
        // owner tags and setContentView because the view is already attached.
        View existing = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView composeView = existing instanceof ComposeView ? (ComposeView) existing : null;
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            return;
        }
        composeView = new ComposeView(this);
        composeView.setParentCompositionContext(null);
        composeView.setContent(content);

        // Let the view tree find this activity as its lifecycle, ViewModel store and saved-state owner.
        View decor = getWindow().getDecorView();
        // Each owner tag is set only when a lookup from the decor view finds none, so an existing
        // owner is never overwritten.
        if (ViewTreeLifecycleOwner.get(decor) == null) {
            decor.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewTreeViewModelStoreOwner.get(decor) == null) {
            decor.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (ViewTreeSavedStateRegistryOwner.get(decor) == null) {
            decor.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        // setContentView comes last, after the owner tags are in place on the decor view.
        setContentView(composeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
        if (!Objects.equals(intent != null ? intent.getAction() : null, "com.example.wallpaperswitcher.action.CHANGE_NOW")) {
            return;
        }

        Log.i("WallpaperSwitcher", "raccourci « Changer maintenant » : application demandée");
        ChangeRequests.requestRun(this, WorkMode.NEXT);
        Toast.makeText(this, this.getString(R.string.shortcut_change_requested), Toast.LENGTH_SHORT).show();
        // finishAndRemoveTask closes the activity and also removes its task from recents, so the
        // shortcut leaves no screen behind.
        finishAndRemoveTask();
    }
}
