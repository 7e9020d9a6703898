/*
 * Robolectric tests for MainActivity's back handling, its deferred fully-drawn report and the
 * cached saved-state ViewModel factory returned by lazy.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.window.OnBackInvokedCallback;

import androidx.lifecycle.SavedStateViewModelFactory;

import com.example.gridcraft_vpn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {
    @Test
    public void windowBackGoesThroughTheDispatcherBoundOnCreate() {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        final MainActivity activity = controller.get();
        // Set before setup, so the window uses the OnBackInvokedDispatcher once the activity is
        // created.
        activity.getApplicationInfo().setEnableOnBackInvokedCallback(true);
        // lazy(3) is called before setup, while the activity has not yet been created.
        activity.lazy(3);
        controller.setup();
        final OnBackInvokedCallback top = activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback();
        // The class name is the failure message, so a mismatch shows which callback is on top.
        assertTrue(top.getClass().getName(), top.getClass().getName().startsWith("app.tasks.BackPressDispatcher"));
        assertFalse(activity.isFinishing());
        // Invoking the top callback finishes the activity.
        top.onBackInvoked();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullyDrawnRunsOnTheMainThreadAndTheFactoryKeepsTheExtras() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("k", "v")).setup().get();
        ((FullyDrawnReporter) activity.lazy(2)).reportFullyDrawn();
        // reportFullyDrawn only posts its work, so nothing is reported until the main looper runs.
        assertFalse(shadowOf(activity).getReportFullyDrawn());
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).getReportFullyDrawn());

        final SavedStateViewModelFactory factory = (SavedStateViewModelFactory) activity.lazy(0);
        // A second lazy(0) returns the same factory, so the factory is built only once.
        assertSame(factory, activity.lazy(0));
        assertSame(activity.getApplication(), factory.application);
        assertSame(activity, factory.owner);
        // The factory's default args carry the extras of the launching intent.
        assertEquals("v", factory.defaultArgs.getString("k"));
        activity.onBackPressed();
        // onBackPressed also finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
