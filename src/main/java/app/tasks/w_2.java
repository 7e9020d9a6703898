package app.tasks;

import android.window.OnBackInvokedDispatcher;

/**
 * The back-press dispatcher. No callbacks are added to it, so a back press runs the fallback.
 */
public final class w_2 {
    public final Runnable fallback;

    public w_2(Runnable fallback) {
        this.fallback = fallback;
    }

    public final void a() {
        fallback.run();
    }

    /**
     * Takes the window's back gestures on API 33+.
     */
    public final void b(OnBackInvokedDispatcher dispatcher) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::a);
    }
}
