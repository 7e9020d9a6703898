/*
 * Base activity that builds its helpers lazily in a table of four slots keyed by kind. It also
 * drives a minimal lifecycle whose observers run once onCreate is reached. Back presses go to the
 * dispatcher in slot 3, and plainBackPressed stays available as the way back to the platform's own
 * back handling.
 */
package app.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The activity base. Its view-model factory (kind 0), fully-drawn reporter (kind 2) and
 * back-press dispatcher (kind 3) are made by ActivityInitializer on first use.
 */
public class BaseActivity extends Activity {
    /**
     * Runs the fully-drawn report on the main thread.
     */
    public final Executor fullyDrawnExecutor = new Handler(Looper.getMainLooper())::post;

    public final Lifecycle lifecycle = new Lifecycle();

    /**
     * One slot per kind from 0 to 3; any other kind throws ArrayIndexOutOfBoundsException in lazy.
     */
    private final Object[] parts = new Object[4];

    /**
     * Synchronized on the activity, so concurrent first calls build a kind only once. A null
     * result is not cached, so the initializer runs again on the next call.
     */
    public final synchronized Object lazy(int kind) {
        if (parts[kind] == null) {
            parts[kind] = new ActivityInitializer(this, kind).invoke();
        }
        return parts[kind];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so waiting observers run only once the platform's create work
        // is done.
        lifecycle.create();
    }

    /**
     * Every back press routed here goes through the dispatcher, which is built on first use.
     */
    @Override
    public void onBackPressed() {
        ((BackPressDispatcher) lazy(3)).onBackPressed();
    }

    /**
     * The plain Activity back press, which finishes the activity.
     */
    final void plainBackPressed() {
        // Calls Activity's own handling directly; the override above would send the press back to
        // the dispatcher.
        super.onBackPressed();
    }

    /**
     * Runs each observer on create, or at once when the activity is already created.
     */
    public static final class Lifecycle {
        /**
         * Observers added before create, kept in the order they were added.
         */
        private final List<Runnable> waiting = new ArrayList<>();
        /**
         * Once true, it stays true; observers added after that run at once on the caller's thread.
         */
        private boolean created;

        public final void addObserver(Runnable observer) {
            if (created) {
                observer.run();
            } else {
                waiting.add(observer);
            }
        }

        /**
         * created is set before the loop, so an observer added while the loop runs is run at once
         * instead of being appended to the list being iterated.
         */
        final void create() {
            created = true;
            for (Runnable observer : waiting) {
                observer.run();
            }
            waiting.clear();
        }
    }
}
